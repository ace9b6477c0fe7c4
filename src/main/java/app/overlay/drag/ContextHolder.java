/*
 * Wraps a Context in a final field behind ContextMarker.
 */
package app.overlay.drag;

import android.content.Context;

public final class ContextHolder implements ContextMarker{
	
	public final Context context;
	

	public ContextHolder(Context context){
		this.context = context;
	}
}
