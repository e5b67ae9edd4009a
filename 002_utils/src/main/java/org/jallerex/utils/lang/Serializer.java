package org.jallerex.utils.lang;

import java.util.Hashtable;

/**
 * class representing identity of objects
 * for their serialization and restoration
 * (serialized tree is really serialized as a graph in our case)
 * So we use this to create 'id' attributes when serializing
 * and use the ids for later binding references to objects
 * (similar to what Xml id/idref does)
 */
public class Serializer {
	/**
	 * Both tables are kept in step, so each id maps to one object and back; lookups use
	 * equals/hashCode, so equal objects share an id.
	 */
	private Hashtable<Object,String> objectToString;
	private Hashtable<String,Object> stringToObject;

	//give a prefix to all generated ids
	private String prefix;
	
	/**
	 * same as Serializer("")
	 */
  public Serializer() {
  	objectToString = new Hashtable<Object,String>();
  	stringToObject = new Hashtable<String,Object>();
  }

  /**
   * create Serializer with given prefix for generated ids
   * @param prefix prefix for generated ids
   */
  public Serializer(String prefix) {
  	this();
  	this.prefix = prefix;
  }

  /**
   * discard registered objects, restart id assignment from 0
   */
  public void reset() {
  	objectToString.clear();
  	stringToObject.clear();
  	count=0;
  }
  
  /**
   * get id of given object -- if object is registered, existing
   * id is returned, otherwise new id is assigned by Serializer
   */
  public String getID(Object obj) {
  	String name = objectToString.get(obj);
  	if (name!=null)
  		return name;
  	// Ids are prefix + "id" + counter, e.g. prefix "a" gives "aid0", "aid1"; with no prefix they
  	// are "id0", "id1".
  	name=(prefix!=null?prefix:"")+"id"+new Integer(count).toString();
  	count++;
  	objectToString.put(obj,name);
  	stringToObject.put(name,obj);
  	return name;
  }

  /**
   * Registers a given id without advancing the counter.
   */
  public void putObject(String id, Object object) {
  	objectToString.put(object, id);
  	stringToObject.put(id, object);
  }
  
  /**
   * get object by id
   * object has to be registered (it is when we assign its id or when it is put with putObject)
   */
  public Object getObject(String id) {
  	// Hashtable rejects null keys, so a null id is answered before lookup.
  	if (id==null)
  		return null;
  	return stringToObject.get(id);
  }
  
	private int count;
}
