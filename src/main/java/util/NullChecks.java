package util;

import core.schoox.utils.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object helpers for list items that must not share state with the copy a list adapter holds.
 */
public final class NullChecks {

    private NullChecks() {
    }

    /**
     * A copy of the object and everything it refers to, made by serializing it; null stays null,
     * and a copy that fails is logged and gives null.
     */
    public static Object deepCopy(Serializable object) {
        if (object == null)
            return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return in.readObject();
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }
}
