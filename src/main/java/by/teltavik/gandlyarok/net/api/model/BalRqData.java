package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Root;

/**
 * Balance request data of TrnInf. No part of the client reads or sets its content.
 */
@Root(name = "BalRqData")
public class BalRqData {

}
