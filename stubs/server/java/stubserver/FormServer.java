// Stand-in for the forms server that the app syncs with (the real one can't be had here). A small
// working replacement of each call the app makes: OAuth-style clients and tokens, the user,
// projects, forms and assignments from a data file, and the submissions and images the app
// uploads, which it keeps (GET /stub/submissions lists them; images are written to its folder).
// Start: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.FormServer
//          -Dexec.classpathScope=test -Dexec.args="PORT stubs/server/data.json [FOLDER]"
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FormServer {

    private static final String FECHA = "yyyy-MM-dd HH:mm:ss";
    private final HttpServer http;
    private final JSONObject datos;
    private final File carpeta;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> clientes = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Map<Integer, Long> asignacionCambiada = new HashMap<>();
    private final JSONArray envios = new JSONArray();
    private final JSONArray imagenes = new JSONArray();

    /** Listens on the loopback port given (0: a free one), with the data of datos and images kept in carpeta. */
    public FormServer(int puerto, File datos, File carpeta) throws IOException, JSONException {
        this.datos = new JSONObject(new String(Files.readAllBytes(datos.toPath()), StandardCharsets.UTF_8));
        this.carpeta = carpeta;
        carpeta.mkdirs();
        long inicio = System.currentTimeMillis();
        JSONArray asignaciones = this.datos.getJSONArray("assignments");
        for (int i = 0; i < asignaciones.length(); i++) {
            asignacionCambiada.put(asignaciones.getJSONObject(i).getInt("id"), inicio);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The submissions received, each with the user that sent it. */
    public synchronized JSONArray getEnvios() {
        return envios;
    }

    /** The images received: name, form, device, activity, date and the stored file. */
    public synchronized JSONArray getImagenes() {
        return imagenes;
    }

    private void atender(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject salida;
        try {
            synchronized (this) {
                String ruta = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").trim();
                salida = responder(ex, ruta);
                if (salida.has("_code")) {
                    code = salida.getInt("_code");
                    salida.remove("_code");
                }
            }
        } catch (Exception e) {
            code = 500;
            salida = new JSONObject();
            try {
                salida.put("error", "server_error").put("error_description", String.valueOf(e));
            } catch (JSONException ignored) {
            }
        }
        byte[] cuerpo = salida.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    private JSONObject responder(HttpExchange ex, String ruta) throws Exception {
        String metodo = ex.getRequestMethod();
        if (ruta.equals("/client/create") && metodo.equals("GET")) {
            String id = clientes.size() + 1 + "_" + secreto();
            String secret = secreto();
            clientes.put(id, secret);
            return new JSONObject().put("client_id", id).put("secret_id", secret);
        }
        if (ruta.equals("/oauth/v2/token") && metodo.equals("POST")) {
            return token(parametros(leer(ex)));
        }
        if (ruta.equals("/stub/submissions")) {
            return new JSONObject().put("submissions", envios).put("images", imagenes);
        }
        if (!ruta.startsWith("/api/v1/")) {
            return error(404, "not_found", "No route for " + metodo + " " + ruta);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Integer usuario = auth == null ? null : tokens.get(auth.replaceFirst("(?i)^Bearer ", "").trim());
        if (usuario == null) {
            return error(401, "invalid_grant", "The access token provided is invalid.");
        }
        String[] partes = ruta.substring("/api/v1/".length()).split("/");
        switch (partes[0] + " " + metodo) {
            case "user GET":
                JSONObject u = buscar("users", usuario);
                return new JSONObject().put("response", new JSONObject().put("id", usuario)
                        .put("username", u.getString("username")));
            case "projects GET":
                return respuesta("projects", proyectos(usuario), "my_projects", misProyectos(usuario));
            case "forms GET":
                return formulario(usuario, Integer.parseInt(partes[1]));
            case "assignments GET":
                return respuesta("assignments", asignaciones(usuario, partes.length > 1 ? partes[1] : ""));
            case "submissions POST":
                if (partes.length > 1 && partes[1].equals("upload")) {
                    return imagen(ex, usuario, partes);
                }
                return envio(usuario, new JSONObject(new String(leer(ex), StandardCharsets.UTF_8)));
            default:
                return error(404, "not_found", "No route for " + metodo + " " + ruta);
        }
    }

    private JSONObject token(Map<String, String> p) throws JSONException {
        String secret = clientes.get(p.get("client_id"));
        if (secret == null || !secret.equals(p.get("client_secret"))) {
            return error(400, "invalid_client", "The client credentials are invalid");
        }
        Integer usuario;
        if ("password".equals(p.get("grant_type"))) {
            JSONObject u = null;
            JSONArray usuarios = datos.getJSONArray("users");
            for (int i = 0; i < usuarios.length(); i++) {
                if (usuarios.getJSONObject(i).getString("username").equals(p.get("username"))) {
                    u = usuarios.getJSONObject(i);
                }
            }
            if (u == null || !u.getString("password").equals(p.get("password"))) {
                return error(400, "invalid_grant", "Invalid username and password combination");
            }
            String estado = u.optString("status", "active");
            if (!estado.equals("active")) {
                return error(400, "access_denied", estado.equals("expired")
                        ? "User account has expired." : "User account is " + estado + ".");
            }
            usuario = u.getInt("id");
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            usuario = refreshTokens.remove(p.get("refresh_token"));
            if (usuario == null) {
                return error(400, "invalid_grant", "Invalid refresh token");
            }
        } else {
            return error(400, "invalid_request", "Invalid grant_type parameter or parameter missing");
        }
        String access = secreto();
        String refresh = secreto();
        tokens.put(access, usuario);
        refreshTokens.put(refresh, usuario);
        // The reply gives expires_in 3600, which under OAuth 2.0 is how many seconds the access
        // token lasts, but this stub never checks or drops an access token, so one stays accepted
        // for as long as the server runs.
        return new JSONObject().put("access_token", access).put("expires_in", 3600)
                .put("token_type", "bearer").put("refresh_token", refresh);
    }

    private JSONArray proyectos(int usuario) throws JSONException {
        JSONArray salida = new JSONArray();
        JSONArray proyectos = datos.getJSONArray("projects");
        for (int i = 0; i < proyectos.length(); i++) {
            JSONObject p = proyectos.getJSONObject(i);
            if (esMiembro(p, usuario) || p.getInt("owner_id") == usuario) {
                JSONObject form = buscar("forms", p.getInt("form"));
                salida.put(new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name"))
                        .put("description", p.getString("description")).put("location", p.getString("location"))
                        .put("owner_id", p.getInt("owner_id"))
                        .put("form", new JSONObject().put("id", form.getInt("id")).put("modified_at", form.getString("modified_at"))));
            }
        }
        return salida;
    }

    private JSONArray misProyectos(int usuario) throws JSONException {
        JSONArray salida = new JSONArray();
        JSONArray proyectos = datos.getJSONArray("projects");
        for (int i = 0; i < proyectos.length(); i++) {
            if (esMiembro(proyectos.getJSONObject(i), usuario)) {
                salida.put(proyectos.getJSONObject(i).getInt("id"));
            }
        }
        return salida;
    }

    private boolean esMiembro(JSONObject proyecto, int usuario) throws JSONException {
        JSONArray miembros = proyecto.getJSONArray("members");
        for (int i = 0; i < miembros.length(); i++) {
            if (miembros.getInt(i) == usuario) return true;
        }
        return false;
    }

    private JSONObject formulario(int usuario, int id) throws JSONException {
        JSONArray proyectos = proyectos(usuario);
        for (int i = 0; i < proyectos.length(); i++) {
            if (proyectos.getJSONObject(i).getJSONObject("form").getInt("id") == id) {
                return respuesta("form", buscar("forms", id));
            }
        }
        return error(404, "not_found", "Form " + id + " not found");
    }

    private JSONArray asignaciones(int usuario, String desde) throws JSONException {
        long limite = 0;
        try {
            String fecha = desde.replace('_', ' ');
            limite = new SimpleDateFormat(fecha.length() > 16 ? FECHA : "yyyy-MM-dd HH:mm").parse(fecha).getTime();
        } catch (ParseException e) {
            // without a valid date every assignment is sent
        }
        JSONArray salida = new JSONArray();
        JSONArray asignaciones = datos.getJSONArray("assignments");
        for (int i = 0; i < asignaciones.length(); i++) {
            JSONObject a = asignaciones.getJSONObject(i);
            if (a.getInt("user") == usuario && asignacionCambiada.get(a.getInt("id")) / 1000 * 1000 >= limite) {
                salida.put(new JSONObject().put("id", a.getInt("id")).put("deleted", a.optBoolean("deleted"))
                        .put("submission", a.optBoolean("submission")).put("project", a.getInt("project"))
                        .put("date", a.getString("date")).put("description", a.getString("description"))
                        .put("lat", a.get("lat")).put("lon", a.get("lon")));
            }
        }
        return salida;
    }

    private JSONObject envio(int usuario, JSONObject cuerpo) throws JSONException {
        JSONArray actividades = cuerpo.getJSONArray("Activities");
        JSONArray proyectos = misProyectos(usuario);
        JSONObject estados = new JSONObject();
        for (int i = 0; i < actividades.length(); i++) {
            JSONObject a = actividades.getJSONObject(i);
            boolean suyo = false;
            for (int p = 0; p < proyectos.length(); p++) {
                suyo |= proyectos.getInt(p) == a.getInt("projectId");
            }
            if (suyo) {
                envios.put(new JSONObject(a.toString()).put("user", usuario));
                marcarAsignacion(a.optInt("assignment", -1));
            }
            estados.put(String.valueOf(a.get("deviceActivityId")), suyo ? 200 : 403);
        }
        return respuesta("updated_activities", estados);
    }

    private void marcarAsignacion(int id) throws JSONException {
        JSONArray asignaciones = datos.getJSONArray("assignments");
        for (int i = 0; i < asignaciones.length(); i++) {
            if (asignaciones.getJSONObject(i).getInt("id") == id) {
                asignaciones.getJSONObject(i).put("submission", true);
                asignacionCambiada.put(id, System.currentTimeMillis());
            }
        }
    }

    /** upload/image/{form}/{device}/{activity}/{date}: a multipart body with one file. */
    private JSONObject imagen(HttpExchange ex, int usuario, String[] partes) throws IOException, JSONException {
        if (partes.length < 7) {
            return error(400, "invalid_request", "upload/image/{form}/{device}/{activity}/{date}");
        }
        byte[] cuerpo = leer(ex);
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        String texto = new String(cuerpo, StandardCharsets.ISO_8859_1);
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9);
        int cabecera = texto.indexOf(limite);
        int inicio = texto.indexOf("\r\n\r\n", cabecera) + 4;
        int fin = texto.indexOf("\r\n" + limite, inicio);
        if (cabecera < 0 || inicio < 4 || fin < 0) {
            return error(400, "invalid_request", "No file in the request");
        }
        String cabeceras = texto.substring(cabecera, inicio);
        int n = cabeceras.indexOf("filename=\"");
        String nombre = n < 0 ? "imagen" : cabeceras.substring(n + 10, cabeceras.indexOf('"', n + 10));
        File fichero = new File(carpeta, usuario + "_" + partes[5] + "_" + new File(nombre).getName());
        Files.write(fichero.toPath(), java.util.Arrays.copyOfRange(cuerpo, inicio, fin));
        imagenes.put(new JSONObject().put("name", nombre).put("form", partes[3]).put("device", partes[4])
                .put("activity", partes[5]).put("date", partes[6]).put("file", fichero.getPath()));
        return new JSONObject().put("status", 200);
    }

    /** {"response": {"datetime_sincro": {"date": now}, key: value, ...}} */
    private static JSONObject respuesta(Object... pares) throws JSONException {
        JSONObject r = new JSONObject().put("datetime_sincro",
                new JSONObject().put("date", new SimpleDateFormat(FECHA).format(new Date())));
        for (int i = 0; i < pares.length; i += 2) {
            r.put((String) pares[i], pares[i + 1]);
        }
        return new JSONObject().put("response", r);
    }

    private JSONObject buscar(String tabla, int id) throws JSONException {
        JSONArray filas = datos.getJSONArray(tabla);
        for (int i = 0; i < filas.length(); i++) {
            if (filas.getJSONObject(i).getInt("id") == id) return filas.getJSONObject(i);
        }
        throw new JSONException(tabla + " " + id + " not found");
    }

    private static JSONObject error(int code, String error, String descripcion) throws JSONException {
        return new JSONObject().put("_code", code).put("error", error).put("error_description", descripcion);
    }

    private String secreto() {
        return new java.math.BigInteger(130, random).toString(36);
    }

    private static byte[] leer(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, String> parametros(byte[] cuerpo) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String par : new String(cuerpo, StandardCharsets.UTF_8).split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                p.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
            }
        }
        return p;
    }

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File datos = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        File carpeta = new File(args.length > 2 ? args[2] : "target/stub-server");
        FormServer server = new FormServer(puerto, datos, carpeta);
        System.out.println("Form server on http://127.0.0.1:" + server.getPort() + "/ (images in " + carpeta + ")");
        Thread.currentThread().join();
    }
}
