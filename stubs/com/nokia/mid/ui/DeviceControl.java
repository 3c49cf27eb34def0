// Stand-in for Nokia's DeviceControl, which no registry serves: the vibration motor is a device,
// so starting it does nothing here.
package com.nokia.mid.ui;

public class DeviceControl
{
	/**
	 * Does nothing here, where Nokia's DeviceControl runs the vibration motor.
	 */
	public static void startVibra(int frequency, long duration)
	{
	}
}
