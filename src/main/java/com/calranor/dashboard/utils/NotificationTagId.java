package com.calranor.dashboard.utils;

/**
 * NotificationTagId - Used as structure for combining two ids into one. 
 * used in maintaining a HashSet of pending notifications
 */
public class NotificationTagId {
	public final String tag; 
	public final int id;
	public NotificationTagId(String tag, int id){
		this.tag = tag;
		this.id = id;
	}
	/**
	 * Two instances are equal when ids match and tags are both null or equal by value.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof NotificationTagId){
			if (((NotificationTagId)o).id == this.id){
				if (((NotificationTagId)o).tag == null && this.tag == null)
					return true;
				return ((NotificationTagId)o).tag != null && ((NotificationTagId)o).tag.equals(this.tag);
			}
		}
		return false;
	}
	@Override
	public int hashCode() {
		// Hash is built from tag text plus id, e.g. tag "vm", id 3 hashes "vm3". Different pairs
		// may collide ("v",123 and "v1",23), but equals still tells them apart.
		if (tag == null)
			return String.valueOf(id).hashCode();
		else return String.valueOf(tag+String.valueOf(id)).hashCode();
	}
}
