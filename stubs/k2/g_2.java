// Stand-in for the JSON parser the code calls by short names (k2.g_2): hands on to org.json.
package k2;

import java.util.Iterator;
import java.util.NoSuchElementException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses JSON text into an {@link Element}; blank text gives JSON null.
 */
public class g_2 {

    public static Element d(String json) {
        if (json.trim().isEmpty()) {
            return new Element(JSONObject.NULL);
        }
        try {
            return new Element(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Element a(String json) {
        return d(json);
    }

    /**
     * A JSON value: an object, an array, a string, a number, a boolean or null. A missing member
     * or index gives null.
     */
    public static class Element implements Iterable<Element> {
        private final Object value;

        Element(Object value) {
            this.value = value;
        }

        private static Element of(Object value) {
            return value == null ? null : new Element(value);
        }

        /** This value as an object. */
        public Element k() {
            if (!q()) throw new IllegalStateException("Not a JSON object: " + value);
            return this;
        }

        /** This value as an array. */
        public Element i() {
            if (!(value instanceof JSONArray)) throw new IllegalStateException("Not a JSON array: " + value);
            return this;
        }

        /** Whether this value is an object. */
        public boolean q() {
            return value instanceof JSONObject;
        }

        /** The member {@code key} of this object. */
        public Element u(String key) {
            return of(((JSONObject) k().value).opt(key));
        }

        /** The member {@code key} of this object, as an array. */
        public Element v(String key) {
            Element member = u(key);
            return member == null ? null : member.i();
        }

        /** The element at {@code index} of this array. */
        public Element t(int index) {
            return of(((JSONArray) i().value).opt(index));
        }

        public int h() {
            return ((Number) value).intValue();
        }

        public long m() {
            return ((Number) value).longValue();
        }

        public String n() {
            return value.toString();
        }

        public boolean g() {
            return (Boolean) value;
        }

        @Override
        public Iterator<Element> iterator() {
            final JSONArray array = (JSONArray) i().value;
            return new Iterator<Element>() {
                private int next = 0;

                @Override
                public boolean hasNext() {
                    return next < array.length();
                }

                @Override
                public Element next() {
                    if (!hasNext()) throw new NoSuchElementException();
                    return new Element(array.opt(next++));
                }
            };
        }
    }
}
