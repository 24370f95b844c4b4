/*
 * Stand-in for the app's REST API server (AppUtils.BASE_URL), which can't be had here: a small
 * HTTP server on this machine. It starts from api-data.json beside this file (users, institutes by
 * EIIN, the problem list, the rating questions, the app's latest version code), keeps every report
 * it is sent, and computes each answer from that data and from the request.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ApiServer {
    private final JsonObject data;
    private final HttpServer http;
    private final String basePath;
    private final List<Map<String, String>> classReports = new ArrayList<>();
    private final List<Map<String, String>> schoolInspections = new ArrayList<>();
    private final List<Map<String, String>> classInspections = new ArrayList<>();

    /** Serves the API under baseUrl (such as http://127.0.0.1:18080/dev/api/) on this machine. */
    public static ApiServer start(String baseUrl) throws IOException {
        return new ApiServer(URI.create(baseUrl));
    }

    private ApiServer(URI baseUrl) throws IOException {
        try (Reader reader = new InputStreamReader(ApiServer.class.getResourceAsStream("api-data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        basePath = baseUrl.getPath();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", baseUrl.getPort()), 0);
        http.createContext(basePath, this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(basePath.length());
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer;
        int status = 200;
        switch (endpoint) {
            case "login": answer = login(form); break;
            case "reset_password": answer = status(findUser("email", form.get("email")) != null ? "1" : "0").toString(); break;
            case "eiin_to_school": answer = eiinToSchool(form); break;
            case "school_report": answer = schoolReport(form); break;
            case "school_classes_today": answer = String.valueOf(reportsOn(form.get("institute_id"), today()).size()); break;
            case "weekly_report": answer = weeklyReport(form); break;
            case "problem_list": answer = withResult(data.get("problems")); break;
            case "questions": answer = questions(form); break;
            case "school_inspection_report": answer = storeInspection(schoolInspections, form, "eiin"); break;
            case "class_inspection_report": answer = storeInspection(classInspections, form, "eiin", "class_id", "subject_id"); break;
            default:
                if (endpoint.startsWith("daily_report/")) {
                    answer = dailyReport(endpoint.substring("daily_report/".length()));
                } else {
                    answer = "";
                    status = 404;
                }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String login(Map<String, String> form) {
        JsonObject user = findUser("username", form.get("username"));
        if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
            JsonObject answer = status("0");
            answer.addProperty("message", "ইউজার নেম অথবা পাসওয়ার্ড সঠিক নয়");
            return answer.toString();
        }
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        answer.remove("email");
        answer.addProperty("status", "1");
        return answer.toString();
    }

    private String eiinToSchool(Map<String, String> form) {
        for (JsonElement institute : data.getAsJsonArray("institutes")) {
            if (institute.getAsJsonObject().get("eiin").getAsString().equals(form.get("eiin"))) {
                return institute.toString();
            }
        }
        return "";
    }

    private String schoolReport(Map<String, String> form) {
        JsonObject answer;
        if (findUser("user_id", form.get("user_id")) == null || form.get("institute_id") == null) {
            answer = status("0");
            answer.addProperty("message", "ব্যবহারকারী খুঁজে পাওয়া যায়নি, রিপোর্ট দাখিল হয়নি।");
        } else {
            Map<String, String> report = new HashMap<>(form);
            report.put("date", today());
            classReports.add(report);
            answer = status("1");
            answer.addProperty("message", "রিপোর্ট দাখিল হয়েছে। আজ আপনার প্রতিষ্ঠান থেকে মোট "
                    + reportsOn(form.get("institute_id"), today()).size() + "টি ক্লাসের রিপোর্ট দাখিল হয়েছে।");
        }
        answer.addProperty("latest_version", data.get("latest_version").getAsInt());
        return answer.toString();
    }

    private String weeklyReport(Map<String, String> form) {
        String institute = form.get("institute_id");
        StringBuilder html = new StringBuilder("<table border=\"1\"><tr><th>তারিখ</th><th>শ্রেণি</th><th>বিষয়</th>"
                + "<th>শিক্ষক</th><th>শিক্ষার্থী</th></tr>");
        int month = 0;
        for (int daysAgo = 0; daysAgo < 7; daysAgo++) {
            for (Map<String, String> report : reportsOn(institute, day(-daysAgo))) {
                html.append("<tr><td>").append(report.get("date")).append("</td><td>").append(escape(report.get("class_name")))
                        .append("</td><td>").append(escape(report.get("subject_name"))).append("</td><td>")
                        .append(escape(report.get("teacher_name"))).append("</td><td>").append(escape(report.get("student_num")))
                        .append("</td></tr>");
            }
        }
        for (Map<String, String> report : classReports) {
            if (report.get("institute_id").equals(institute) && report.get("date").startsWith(today().substring(0, 7))) month++;
        }
        JsonObject answer = status("1");
        answer.addProperty("result", html.append("</table>").toString());
        answer.addProperty("date", today());
        answer.addProperty("classes_today", String.valueOf(reportsOn(institute, today()).size()));
        answer.addProperty("classes_month", String.valueOf(month));
        return answer.toString();
    }

    private String questions(Map<String, String> form) {
        if (filedToday(classInspections, form, "eiin", "class_id", "subject_id")) {
            JsonObject answer = status("0");
            answer.addProperty("message", "এই শ্রেণি ও বিষয়ের পরিদর্শন আজ ইতোমধ্যে দাখিল হয়েছে।");
            return answer.toString();
        }
        return withResult(data.get("questions"));
    }

    private String storeInspection(List<Map<String, String>> store, Map<String, String> form, String... sameWhen) {
        if (filedToday(store, form, sameWhen)) return status("0").toString();
        Map<String, String> report = new HashMap<>(form);
        report.put("date", today());
        store.add(report);
        return status("1").toString();
    }

    /** The user's message for the latest day with reports: an institute's class reports, an officer's inspections. */
    private String dailyReport(String userId) {
        JsonObject user = findUser("user_id", userId);
        JsonObject answer = new JsonObject();
        answer.addProperty("error", user == null);
        String latest = "";
        String message = "";
        if (user != null && user.has("institute_id")) {
            String institute = user.get("institute_id").getAsString();
            for (Map<String, String> report : classReports) {
                if (report.get("institute_id").equals(institute) && report.get("date").compareTo(latest) > 0) latest = report.get("date");
            }
            if (!latest.isEmpty()) {
                message = latest + " তারিখে আপনার প্রতিষ্ঠান থেকে " + reportsOn(institute, latest).size()
                        + "টি মাল্টিমিডিয়া ক্লাসের রিপোর্ট দাখিল হয়েছে।";
            }
        } else if (user != null) {
            for (List<Map<String, String>> store : List.of(schoolInspections, classInspections)) {
                for (Map<String, String> report : store) {
                    if (report.get("user_id").equals(userId) && report.get("date").compareTo(latest) > 0) latest = report.get("date");
                }
            }
            if (!latest.isEmpty()) {
                message = latest + " তারিখে আপনি " + countOn(schoolInspections, userId, latest) + "টি প্রতিষ্ঠান ও "
                        + countOn(classInspections, userId, latest) + "টি শ্রেণি পরিদর্শন করেছেন।";
            }
        }
        answer.addProperty("message", user == null ? "ব্যবহারকারী খুঁজে পাওয়া যায়নি" : message);
        answer.addProperty("performance_date", latest);
        return answer.toString();
    }

    private int countOn(List<Map<String, String>> store, String userId, String date) {
        int count = 0;
        for (Map<String, String> report : store) {
            if (report.get("user_id").equals(userId) && report.get("date").equals(date)) count++;
        }
        return count;
    }

    private List<Map<String, String>> reportsOn(String institute, String date) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> report : classReports) {
            if (report.get("institute_id").equals(institute) && report.get("date").equals(date)) found.add(report);
        }
        return found;
    }

    private boolean filedToday(List<Map<String, String>> store, Map<String, String> form, String... sameWhen) {
        for (Map<String, String> report : store) {
            boolean same = report.get("date").equals(today());
            for (String field : sameWhen) same &= String.valueOf(report.get(field)).equals(form.get(field));
            if (same) return true;
        }
        return false;
    }

    private JsonObject findUser(String field, String value) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonElement stored = user.getAsJsonObject().get(field);
            if (stored != null && stored.getAsString().equals(value)) return user.getAsJsonObject();
        }
        return null;
    }

    private String withResult(JsonElement list) {
        JsonObject answer = status("1");
        answer.add("result", list.deepCopy());
        return answer.toString();
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static String today() {
        return day(0);
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
