/*
 * Holds one JSON scalar, a Boolean, Number or String, in one immutable field and converts it on
 * demand through the getAs methods. Equality and hashing go by numeric kind: whole-number types
 * compare by their long value, other numbers by their double value, and strings and booleans by
 * the stored object's own equals and hashCode.
 */
package json;

import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LazilyParsedNumber;

import java.math.BigInteger;

public final class JsonPrimitive extends JsonElement {
    /**
     * Set once by a constructor; each constructor rejects null through checkNotNull.
     */
    private final Object value;

    public JsonPrimitive(Boolean bool) {
        this.value = $Gson$Preconditions.checkNotNull(bool);
    }

    public JsonPrimitive(Number number) {
        this.value = $Gson$Preconditions.checkNotNull(number);
    }

    public JsonPrimitive(String str) {
        this.value = $Gson$Preconditions.checkNotNull(str);
    }

    /**
     * Immutable, so the copy is this instance.
     */
    @Override
    public JsonPrimitive deepCopy() {
        return this;
    }

    /**
     * Counts BigInteger, Long, Integer, Short and Byte as whole numbers; Float, Double and other
     * Number classes, including a LazilyParsedNumber, are not, and strings and booleans return
     * false at once.
     */
    private static boolean isIntegral(JsonPrimitive jsonPrimitive) {
        Object obj = jsonPrimitive.value;
        if (!(obj instanceof Number)) {
            return false;
        }
        Number number = (Number) obj;
        return number instanceof BigInteger ? true : number instanceof Long ? true : number instanceof Integer ? true : number instanceof Short ? true : number instanceof Byte;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            if (JsonPrimitive.class == obj.getClass()) {
                JsonPrimitive jsonPrimitive = (JsonPrimitive) obj;
                if (this.value == null) {
                    if (jsonPrimitive.value != null) {
                        result = false;
                    }
                } else if (isIntegral(this) && isIntegral(jsonPrimitive)) {
                    if (getAsNumber().longValue() != jsonPrimitive.getAsNumber().longValue()) {
                        result = false;
                    }
                } else if (!(!(this.value instanceof Number) || !(jsonPrimitive.value instanceof Number))) {
                    double doubleValue = getAsNumber().doubleValue();
                    double doubleValue2 = jsonPrimitive.getAsNumber().doubleValue();
                    return doubleValue == doubleValue2 || (Double.isNaN(doubleValue) && Double.isNaN(doubleValue2));
                } else {
                    // A string never equals a number on this path, since String.equals rejects a
                    // Number, so "1" and 1 differ.
                    if (!this.value.equals(jsonPrimitive.value)) {
                        result = false;
                    }
                }
                return result;
            }
        }
        return false;
    }

    public boolean getAsBoolean() {
        // Non-booleans go through their string form and Boolean.parseBoolean, which is true only
        // for "true" in any letter case, so the number 1 gives false.
        return isBoolean() ? ((Boolean) this.value).booleanValue() : Boolean.parseBoolean(getAsString());
    }

    @Override
    public int getAsInt() {
        // Numbers are narrowed with intValue, so 3.9 gives 3; strings are parsed as decimal ints
        // and throw NumberFormatException on text such as "3.9" or "true".
        return isNumber() ? getAsNumber().intValue() : Integer.parseInt(getAsString());
    }

    public Number getAsNumber() {
        Object obj = this.value;
        // A string is wrapped unparsed in LazilyParsedNumber, so bad numeric text fails only when
        // a value is later read from it.
        return obj instanceof String ? new LazilyParsedNumber((String) obj) : (Number) obj;
    }

    public String getAsString() {
        if (isNumber()) {
            return getAsNumber().toString();
        }
        if (isBoolean()) {
            return ((Boolean) this.value).toString();
        }
        return (String) this.value;
    }

    @Override
    public int hashCode() {
        long doubleToLongBits;
        if (this.value == null) {
            return 31;
        }
        if (isIntegral(this)) {
            doubleToLongBits = getAsNumber().longValue();
            // Folds the 64-bit value into 32 bits by xoring its high and low halves; other numbers
            // are folded the same way from their IEEE bit pattern below.
            return (int) ((doubleToLongBits >>> 32) ^ doubleToLongBits);
        } else if (!(this.value instanceof Number)) {
            return this.value.hashCode();
        } else {
            doubleToLongBits = Double.doubleToLongBits(getAsNumber().doubleValue());
            return (int) ((doubleToLongBits >>> 32) ^ doubleToLongBits);
        }
    }

    public boolean isBoolean() {
        return this.value instanceof Boolean;
    }

    public boolean isNumber() {
        return this.value instanceof Number;
    }

    public boolean isString() {
        return this.value instanceof String;
    }
}
