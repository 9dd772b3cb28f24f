/*
 * Empty marker implemented by the config, confirm, key, pay and print environments.
 */
package by.teltavik.transfer.mpos;

public interface IEnviroment {
}
