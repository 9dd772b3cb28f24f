package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Root;

/**
 * Cipher specification of SecCardData. No part of the client reads or sets its content.
 */
@Root(name = "CiphSpec")
public class CiphSpec {

}
