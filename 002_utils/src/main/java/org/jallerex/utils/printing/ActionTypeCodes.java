package org.jallerex.utils.printing;

import java.util.Hashtable;

/**
 * Looks action types up by the code that a recorded page holds.
 */
public class ActionTypeCodes {

	private static final Hashtable<String,ActionType> actions=new Hashtable<String,ActionType>();

	static {
		for(ActionType type:ActionType.values())
			actions.put(type.getCode(),type);
	}

	/**
	 * An unknown code means the file is not a recorded page.
	 */
	public static ActionType getActionForCode(String code) {
		ActionType type=actions.get(code);
		if(type==null)
			throw new IllegalArgumentException("invalid graphics file, unknown action: "+code);
		return type;
	}
}
