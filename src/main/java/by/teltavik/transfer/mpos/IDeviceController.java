/*
 * Empty interface used as the parameter type of Device.execute.
 */
package by.teltavik.transfer.mpos;

public interface IDeviceController {
}
