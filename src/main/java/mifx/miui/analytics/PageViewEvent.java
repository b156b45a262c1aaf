/*
 * Page-view event of type 3 under a fixed name that writes an empty param and "false" as its
 * value.
 */
package mifx.miui.analytics;

public class PageViewEvent extends Event {
	
	public PageViewEvent(){
		this.type = Integer.valueOf(3);
		this.name = EmptyHolder.EVENT_NAME;
	}

	@Override
	public void dispatch(Store store) {
		if(store != null){
			store.write(this.type, this.name, "" ,"" + this.time, Boolean.toString(false));
		}
	}
}
