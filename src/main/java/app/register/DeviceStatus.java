/*
 * Keeps only a reference to the app, set once in the constructor, and has no other state or
 * behaviour.
 */
package app.register;

import com.brarevio.neptune15.app.AppClass;

//=============================================================================
public class DeviceStatus
{
	AppClass app = null;

	//-------------------------------------------------------------------------
	public DeviceStatus(AppClass app)
	{
		this.app = app;
	}
}
