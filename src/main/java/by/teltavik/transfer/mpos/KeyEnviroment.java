/*
 * Empty environment passed to POSReader.key, carrying no data.
 */
package by.teltavik.transfer.mpos;

public class KeyEnviroment implements IEnviroment {
}
