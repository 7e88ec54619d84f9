// Stand-in for the city's web services (servicos.barueri.sp.gov.br and servicos.cidade.example),
// which can't be reached from here: an HTTPS server on 127.0.0.1:443 that answers what the app asks
// from the data files beside it in stubs/. Not the city's server; the tests start it in-process.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ServidorCidade {

    private static final File DADOS = new File(System.getProperty("servidor.dados", "stubs"));
    /** Each contribution received, one line of tab-separated field=value; files as their size. */
    public static final File CONTRIBUICOES = new File(System.getProperty("servidor.contribuicoes", "target/contribuicoes.txt"));
    private static final Pattern PARTE = Pattern.compile("name=\"([^\"]*)\"(; filename=)?");
    private static HttpsServer servidor;

    public static void main(String[] args) throws Exception {
        iniciar();
        System.out.println("Servidor da cidade em https://127.0.0.1:443");
    }

    /** Starts the server once; a test may swap one path's handler on the server given back. */
    public static synchronized HttpsServer iniciar() throws Exception {
        if (servidor != null) {
            return servidor;
        }
        char[] senha = "changeit".toCharArray();
        KeyStore chaves = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("servidor.keystore", "target/tls/server.p12"))) {
            chaves.load(in, senha);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(chaves, senha);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servidor.createContext("/AppBarueri/formApp.aspx", ServidorCidade::formulario);
        servidor.createContext("/appbarueri/MedicamentosApp.aspx", ServidorCidade::medicamentos);
        servidor.createContext("/appbarueri/tempatendapp.aspx", ServidorCidade::tempos);
        servidor.createContext("/appbarueri/popups/", ServidorCidade::popups);
        servidor.start();
        return servidor;
    }

    /** Answers 1 when tema, descricao, lat, lon and nome came, 0 otherwise; keeps what came. */
    private static void formulario(HttpExchange troca) throws IOException {
        Map<String, String> campos = campos(troca);
        String resposta = "1";
        for (String campo : new String[]{"tema", "descricao", "lat", "lon", "nome"}) {
            if (campos.getOrDefault(campo, "").isEmpty()) {
                resposta = "0";
            }
        }
        StringBuilder linha = new StringBuilder();
        campos.forEach((campo, valor) -> linha.append(campo).append('=').append(valor).append('\t'));
        synchronized (ServidorCidade.class) {
            CONTRIBUICOES.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(CONTRIBUICOES.toPath(), List.of(linha.toString().trim()), UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        responder(troca, 200, "text/plain", resposta.getBytes(UTF_8));
    }

    /** The medicines whose names hold termo, ignoring case and accents; an empty body for none. */
    public static void medicamentos(HttpExchange troca) throws IOException {
        String termo = semAcento(campos(troca).getOrDefault("termo", ""));
        Map<String, Map<String, String>> achados = new TreeMap<>();
        tabela("medicamentos.tsv").forEach((nome, campos) -> {
            if (semAcento(nome).contains(termo)) {
                achados.put(nome, campos);
            }
        });
        responder(troca, 200, "application/json", achados.isEmpty() ? new byte[0] : json(achados));
    }

    /** The waiting time of each place, updated now. */
    private static void tempos(HttpExchange troca) throws IOException {
        Map<String, Map<String, String>> tempos = tabela("tempos.tsv");
        String agora = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
        tempos.values().forEach(campos -> campos.put("atualizacao", agora));
        responder(troca, 200, "application/json", json(tempos));
    }

    /** popups.json: the popup list by id; any other name: that popup's image, or 404. */
    private static void popups(HttpExchange troca) throws IOException {
        String nome = troca.getRequestURI().getPath().substring("/appbarueri/popups/".length());
        File imagem = new File(DADOS, "popups/" + nome);
        if (nome.equals("popups.json")) {
            responder(troca, 200, "application/json", json(tabela("popups.tsv")));
        } else if (nome.matches("[\\w-]+\\.png") && imagem.isFile()) {
            responder(troca, 200, "image/png", Files.readAllBytes(imagem.toPath()));
        } else {
            responder(troca, 404, "text/plain", "nao encontrado".getBytes(UTF_8));
        }
    }

    /** The fields of a url-encoded or multipart form; a file part gives its size in bytes. */
    private static Map<String, String> campos(HttpExchange troca) throws IOException {
        String corpo = new String(troca.getRequestBody().readAllBytes(), ISO_8859_1);
        String tipo = String.valueOf(troca.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> campos = new LinkedHashMap<>();
        int limite = tipo.indexOf("boundary=");
        if (limite < 0) {
            for (String par : corpo.split("&")) {
                String[] chaveValor = par.split("=", 2);
                if (chaveValor.length == 2) {
                    campos.put(URLDecoder.decode(chaveValor[0], UTF_8), URLDecoder.decode(chaveValor[1], UTF_8));
                }
            }
            return campos;
        }
        for (String parte : corpo.split(Pattern.quote("--" + tipo.substring(limite + 9)))) {
            int fim = parte.indexOf("\r\n\r\n");
            Matcher nome = PARTE.matcher(parte.substring(0, Math.max(fim, 0)));
            if (fim >= 0 && nome.find()) {
                String valor = parte.substring(fim + 4, parte.length() - 2);
                campos.put(nome.group(1), nome.group(2) != null ? valor.length() + " bytes"
                        : new String(valor.getBytes(ISO_8859_1), UTF_8));
            }
        }
        return campos;
    }

    /** A tab-separated file: the first column is the key, the header names the others. */
    private static Map<String, Map<String, String>> tabela(String arquivo) throws IOException {
        List<String> linhas = Files.readAllLines(new File(DADOS, arquivo).toPath(), UTF_8);
        String[] cabecalho = linhas.get(0).split("\t");
        Map<String, Map<String, String>> tabela = new TreeMap<>();
        for (String linha : linhas.subList(1, linhas.size())) {
            String[] colunas = linha.split("\t");
            Map<String, String> campos = new TreeMap<>();
            for (int i = 1; i < colunas.length; i++) {
                campos.put(cabecalho[i], colunas[i]);
            }
            tabela.put(colunas[0], campos);
        }
        return tabela;
    }

    private static byte[] json(Map<String, Map<String, String>> objetos) {
        StringJoiner json = new StringJoiner(",", "{", "}");
        objetos.forEach((chave, campos) -> {
            StringJoiner objeto = new StringJoiner(",", "{", "}");
            campos.forEach((campo, valor) -> objeto.add(texto(campo) + ":" + texto(valor)));
            json.add(texto(chave) + ":" + objeto);
        });
        return json.toString().getBytes(UTF_8);
    }

    private static String texto(String valor) {
        return '"' + valor.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static String semAcento(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static void responder(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo + (tipo.startsWith("image") ? "" : "; charset=UTF-8"));
        troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }
}
