package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Root;

/**
 * Additional entry of PaymentData. No part of the client reads or sets its content.
 */
@Root(name = "AdditionalPaymentData")
public class AdditionalPaymentData {

}
