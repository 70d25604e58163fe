/*
 * Exception carrying an UpdateError plus a list of detail strings, which toString joins to the
 * error name with slashes.
 */
package com.drarivik.kbatterydoctor.update;

import java.util.ArrayList;
import java.util.Iterator;

public final class UpdateException extends Exception
{
    public final UpdateError error;
    public final ArrayList details;

    public UpdateException(UpdateError error, String detail)
    {
        this.error = error;
        this.details = new ArrayList();
        if (detail != null)
        {
            this.details.add(detail);
            return;
        }
        // A null detail is recorded as the text null, so the list always has one entry; e.g.
        // NetworkAddressNotValid with a null detail prints NetworkAddressNotValid/null.
        this.details.add("null");
    }

    @Override
    public final String toString()
    {
        String text = this.error.toString();
        Iterator iterator = this.details.iterator();
        while (iterator.hasNext())
            text = text + "/" + iterator.next().toString();
        return text;
    }
}
