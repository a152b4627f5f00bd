/*
 * Builds the order string from thirteen fields in a fixed order, with partner after output and
 * sign last.
 */
package com.baidu.shucheng.ui.view.webview;

/**
 * The order text that Alipay's SDK takes: the order's fields as key="value" pairs joined by "&".
 */
public class PayInfoBuilder {

    public static String buildOrderInfo(String apiName, String appKey, String appVer, String format, String host,
                                        String method, String output, String signType, String signVer,
                                        String status, String timestamp, String sign, String partnerId) {
        String[][] fields = {
                {"api_name", apiName}, {"app_key", appKey}, {"app_ver", appVer}, {"format", format},
                {"host", host}, {"method", method}, {"output", output}, {"partner", partnerId},
                {"sign_type", signType}, {"sign_ver", signVer}, {"status", status}, {"timestamp", timestamp},
                {"sign", sign}};
        StringBuilder sb = new StringBuilder();
        for (String[] field : fields) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Each value is quoted as given, and a null value becomes empty: apiName "a" with a
            // null appKey gives api_name="a"&app_key="". The separator goes before every field but
            // the first.
            sb.append(field[0]).append("=\"").append(field[1] == null ? "" : field[1]).append('"');
        }
        return sb.toString();
    }
}
