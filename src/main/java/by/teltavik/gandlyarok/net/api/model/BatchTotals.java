package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Root;

/**
 * Batch totals of McaBatchCloseRq. No part of the client reads or sets its content.
 */
@Root(name = "BatchTotals")
public class BatchTotals {

}
