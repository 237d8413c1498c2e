// Stand-in for DataFixerUpper's JsonOps: DynamicOps over Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    @Override
    public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createList(List<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> values) {
        JsonObject object = new JsonObject();
        values.forEach(object::add);
        return object;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (input.isJsonObject()) {
            Map<String, U> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : input.getAsJsonObject().entrySet()) map.put(e.getKey(), convertTo(outOps, e.getValue()));
            return outOps.createMap(map);
        }
        if (input.isJsonArray()) {
            List<U> list = new ArrayList<>();
            for (JsonElement e : input.getAsJsonArray()) list.add(convertTo(outOps, e));
            return outOps.createList(list);
        }
        // A JSON null becomes an empty map here, whereas DataFixerUpper's JsonOps hands it to
        // outOps.empty().
        if (input.isJsonNull()) return outOps.createMap(Map.of());
        JsonPrimitive primitive = input.getAsJsonPrimitive();
        if (primitive.isString()) return outOps.createString(primitive.getAsString());
        if (primitive.isBoolean()) return outOps.createNumeric((byte) (primitive.getAsBoolean() ? 1 : 0));
        BigDecimal number = primitive.getAsBigDecimal();
        try {
            long l = number.longValueExact();
            // Integral numbers become only int or long here; DataFixerUpper also narrows them to
            // byte and short.
            return outOps.createNumeric((int) l == l ? (Number) (int) l : (Number) l);
        } catch (ArithmeticException notIntegral) {
            return outOps.createNumeric(number.doubleValue());
        }
    }
}
