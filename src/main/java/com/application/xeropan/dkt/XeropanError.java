/*
 * An Error subclass, so it is unchecked and escapes catch (Exception) blocks. Its only public
 * constructor requires a message.
 */
package com.application.xeropan.dkt;

public class XeropanError
    extends Error
{

    private XeropanError() {
    }

    public XeropanError(String string) {
        super(string);
    }

}
