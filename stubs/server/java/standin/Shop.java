// Stand-in for the restaurant's server (not available here): its data (restaurant, postal codes,
// CMS pages, menu, extras, discount rules, coupons, seeded users and orders) read from the JSON
// files in stubs/server/data, the opening status and the pricing of an order.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

final class Shop {

    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    final Path dir;
    final JsonObject restaurant;
    final JsonArray postalCodes;
    final JsonArray cms;
    final JsonObject menu;
    final JsonObject discounts;
    /** Category and sub-category ids, price entries and extras by id, and extra id -> its set. */
    private final Map<Integer, JsonObject> categories = new HashMap<>();
    private final Map<Integer, JsonObject> prices = new HashMap<>();
    private final Map<Integer, JsonObject> extras = new HashMap<>();
    private final Map<Integer, Integer> extraSet = new HashMap<>();
    private final Map<Integer, JsonObject> sets = new HashMap<>();

    Shop(Path dir) throws IOException {
        this.dir = dir;
        restaurant = read("restaurant.json").getAsJsonObject();
        postalCodes = read("postalcodes.json").getAsJsonArray();
        cms = read("cms.json").getAsJsonArray();
        menu = read("menu.json").getAsJsonObject();
        discounts = read("discounts.json").getAsJsonObject();
        for (JsonElement c : menu.getAsJsonArray("categories")) {
            categories.put(c.getAsJsonObject().get("Id").getAsInt(), c.getAsJsonObject());
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("SubCatagory")) {
                categories.put(s.getAsJsonObject().get("Id").getAsInt(), s.getAsJsonObject());
            }
        }
        for (JsonElement item : menu.getAsJsonArray("items")) {
            for (JsonElement p : item.getAsJsonObject().getAsJsonArray("prices")) {
                prices.put(p.getAsJsonObject().get("Id").getAsInt(), p.getAsJsonObject());
            }
        }
        for (JsonElement set : menu.getAsJsonArray("sets")) {
            int setId = set.getAsJsonObject().get("Id").getAsInt();
            sets.put(setId, set.getAsJsonObject());
            for (JsonElement group : set.getAsJsonObject().getAsJsonArray("Group")) {
                for (JsonElement e : group.getAsJsonObject().getAsJsonArray("Extras")) {
                    extras.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject());
                    extraSet.put(e.getAsJsonObject().get("Id").getAsInt(), setId);
                }
            }
        }
    }

    JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name), StandardCharsets.UTF_8));
    }

    /** Today's opening hours, e.g. "11:00 - 14:00->17:00 - 22:00" or "00:00->00:00". */
    String hours(LocalDateTime now) {
        return restaurant.getAsJsonObject("timings").get(DAYS[now.getDayOfWeek().getValue() - 1]).getAsString();
    }

    /** Open when the time lies in one of the ranges; a range ending at or before its start runs to midnight. */
    static boolean isOpen(String hours, LocalTime now) {
        for (String range : hours.split("->")) {
            String[] t = range.split(" - ");
            if (t.length == 2) {
                LocalTime from = LocalTime.parse(t[0].trim());
                LocalTime to = LocalTime.parse(t[1].trim());
                if (!now.isBefore(from) && (now.isBefore(to) || !to.isAfter(from))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The postal-code row for a code and area; "|" or "" as code is the pickup row. Null if none. */
    JsonObject postalCode(String pcode, String area) {
        boolean pickup = pcode == null || pcode.equals("|") || pcode.isEmpty();
        for (JsonElement e : postalCodes) {
            JsonObject row = e.getAsJsonObject();
            if (pickup ? row.get("id").getAsInt() == 0
                    : row.get("pcode").getAsString().equals(pcode) && row.get("area").getAsString().equals(area)) {
                return row;
            }
        }
        return null;
    }

    JsonObject category(int id) {
        return categories.get(id);
    }

    JsonObject set(int id) {
        return sets.get(id);
    }

    /**
     * Prices an order as CartLocalStorage.getOrder writes it ("101":"";"201":"501","504";): each row is
     * its price entry's Price plus each extra's Price. Adds the delivery cost, then the discount rules
     * and the coupon. A coupon below its "from" subtotal gives the refusal text under "Coupon-Rabatt"
     * instead of a discount. Null when the order is empty or names an unknown entry, extra or postal code.
     */
    JsonObject bill(String order, String pcode, String area, String coupon) {
        JsonObject postal = postalCode(pcode, area);
        if (order == null || order.isEmpty() || postal == null) {
            return null;
        }
        BigDecimal sum = BigDecimal.ZERO;
        try {
            for (String row : order.split(";")) {
                if (row.isBlank()) {
                    continue;
                }
                int colon = row.indexOf(':');
                JsonObject entry = colon < 0 ? null : prices.get(number(row.substring(0, colon)));
                if (entry == null) {
                    return null;
                }
                sum = sum.add(entry.get("Price").getAsBigDecimal());
                for (String x : row.substring(colon + 1).split(",")) {
                    Integer extraId = number(x);
                    if (extraId == null) {
                        continue;
                    }
                    JsonObject extra = extras.get(extraId);
                    if (extra == null || extraSet.get(extraId) != entry.get("Setid").getAsInt()) {
                        return null;
                    }
                    sum = sum.add(extra.get("Price").getAsBigDecimal());
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        JsonObject bill = new JsonObject();
        BigDecimal delivery = postal.get("cost").getAsBigDecimal();
        BigDecimal total = sum.add(delivery);
        bill.addProperty("Zwischensumme", money(sum));
        bill.addProperty("Lieferkosten", money(delivery));
        for (JsonElement e : discounts.getAsJsonArray("rules")) {
            JsonObject rule = e.getAsJsonObject();
            if (sum.compareTo(rule.get("from").getAsBigDecimal()) >= 0) {
                BigDecimal off = percent(sum, rule);
                bill.addProperty(rule.get("title").getAsString(), money(off));
                total = total.subtract(off);
            }
        }
        for (JsonElement e : discounts.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("code").getAsString().equalsIgnoreCase(coupon == null ? "" : coupon.trim())) {
                if (c.has("from") && sum.compareTo(c.get("from").getAsBigDecimal()) < 0) {
                    bill.addProperty("Coupon-Rabatt", "Gutschein gilt ab " + c.get("from").getAsString() + " €");
                    continue;
                }
                BigDecimal off = percent(sum, c);
                bill.addProperty(c.get("title").getAsString(), money(off));
                total = total.subtract(off);
            }
        }
        bill.addProperty("Gesamtpreis", money(total.max(BigDecimal.ZERO)));
        return bill;
    }

    /** The id inside a quoted number such as "\"101\"", null for "\"\"". */
    private static Integer number(String quoted) {
        String s = quoted.replace("\"", "").trim();
        return s.isEmpty() ? null : Integer.valueOf(s);
    }

    private static BigDecimal percent(BigDecimal sum, JsonObject rule) {
        return sum.multiply(rule.get("percent").getAsBigDecimal()).divide(HUNDRED, 2, RoundingMode.HALF_UP);
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
