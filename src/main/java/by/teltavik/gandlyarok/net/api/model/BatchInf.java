package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Root;

/**
 * Batch information of McaBatchCloseRq and TrnAdaptData. No part of the client reads or sets
 * its content.
 */
@Root(name = "BatchInf")
public class BatchInf {

}
