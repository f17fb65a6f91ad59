/*
 * Stands in for the IOM login service (POST /rgc/iom/api/v1/login.json) that SignupScreenActivity
 * asks with the typed or scanned login code. The codes it knows are listed in users.csv of the
 * content folder, one user a line: code;id;role;salutation;fullname (role TRAINER or FRANCHISOR,
 * salutation male or female).
 */
package com.ixberia.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Answers the form field loginCode with the user's data as JSON, or {"success":false}.
 */
class LoginService {

    static final String PATH = "/rgc/iom/api/v1/login.json";

    private final File usersFile;

    LoginService(File usersFile) {
        this.usersFile = usersFile;
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] body = Http.readBody(exchange);
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            Http.sendText(exchange, 404, "not found");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Allow", "POST");
            Http.sendText(exchange, 405, "POST only");
            return;
        }
        String code = Http.parseForm(new String(body, StandardCharsets.UTF_8)).get("loginCode");
        String[] user = code == null ? null : findUser(code.trim());

        String json;
        if (user == null) {
            json = "{\"success\":false}";
        } else {
            json = "{\"success\":true,\"id\":" + Integer.parseInt(user[1].trim())
                    + ",\"role\":\"" + Http.escapeJson(user[2].trim())
                    + "\",\"salutation\":\"" + Http.escapeJson(user[3].trim())
                    + "\",\"fullname\":\"" + Http.escapeJson(user[4].trim()) + "\"}";
        }
        Http.send(exchange, 200, "application/json; charset=UTF-8", json);
    }

    /** The line of users.csv for the code, split into its five fields; null for an unknown code. */
    private String[] findUser(String code) throws IOException {
        if (code.isEmpty()) {
            return null;
        }
        for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split(";", -1);
            if (fields.length == 5 && fields[0].trim().equals(code)) {
                return fields;
            }
        }
        return null;
    }
}
