/*
 * Empty environment passed to POSReader.config, carrying no data.
 */
package by.teltavik.transfer.mpos;

public class ConfigEnviroment implements IEnviroment {
}
