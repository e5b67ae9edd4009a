package org.jallerex.utils.printing;

/**
 * Kinds of records in a recorded page. Each record starts with its short code, written zero
 * terminated.
 */
public enum ActionType {

	version("v"),endOfFile("eof"),format("fmt"),
	drawStringInt("dsi"),drawStringFloat("dsf"),fillShape("f"),drawShape("d"),setStroke("st"),
	transform("t"),restoreTransform("rt"),clip("c"),saveClip("sc"),restoreClip("rc"),
	setColor("col"),setColorPaint("cp"),setGradientPaint("gp"),resetPaint("rp"),
	setFont("fn"),setFontVariant("fv"),setFontTransformed("ft"),
	drawImage("di"),drawTransformedImage("dti"),saveShape("ss"),useShape("us"),shapeScale("ssc");

	private final String code;

	private ActionType(String code) {
		this.code=code;
	}

	public String getCode() {
		return code;
	}
}
