/*
 * STAND-IN for the ARES register service (wwwinfo.mfcr.cz/cgi-bin/ares), which cannot be had. A plain JDK HTTP server
 * (com.sun.net.httpserver) on 127.0.0.1 that answers darv_res.cgi (basic record: name, seat, employees) and ares_es.cgi
 * (VAT payer p_dph) for ?ico=, in the XML (xml=0: full tag names) that the cz.solmetro.sfa.ares.entities classes map,
 * from its register file (stubs/ares/register.txt, read on every request). An ICO not in the register gets
 * "Chyba 71 - nenalezeno". The app's base address is the preference SfaPreferences.ARES_URL: http://127.0.0.1:PORT/cgi-bin/ares/
 * Run: java stubs/ares/src/aresserver/AresServer.java PORT stubs/ares/register.txt   (tests start it in-process).
 */
package aresserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class AresServer {
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<are:Ares_odpovedi"
			+ " xmlns:are=\"http://wwwinfo.mfcr.cz/ares/xml_doc/schemas/ares/ares_answer/v_1.0.1\""
			+ " xmlns:D=\"http://wwwinfo.mfcr.cz/ares/xml_doc/schemas/ares/ares_datatypes/v_1.0.4\" odpoved_typ=\"%s\">\n<are:Odpoved>\n";
	private static final String TAIL = "</are:Odpoved>\n</are:Ares_odpovedi>\n";

	private final HttpServer http;
	private final Path register;

	public AresServer(int port, Path register) throws IOException {
		this.register = register;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/cgi-bin/ares/", this::handle);
		http.start();
	}

	public int port() { return http.getAddress().getPort(); }

	/** The base address the app takes as its ARES_URL setting. */
	public String baseUrl() { return "http://127.0.0.1:" + port() + "/cgi-bin/ares/"; }

	public void stop() { http.stop(0); }

	public static void main(String[] args) throws IOException {
		AresServer s = new AresServer(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("ARES stand-in on " + s.baseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), ico = "";
		String q = ex.getRequestURI().getRawQuery();
		for (String p : q == null ? new String[0] : q.split("&"))
			if (p.startsWith("ico=")) ico = URLDecoder.decode(p.substring(4), StandardCharsets.UTF_8);
		String[] r = find(ico);
		String body;
		if (path.endsWith("/darv_res.cgi")) body = r == null ? error("Vypis_RES") : res(r);
		else if (path.endsWith("/ares_es.cgi")) body = r == null ? error("Standard") : es(r);
		else { send(ex, 404, "Unknown service"); return; }
		send(ex, 200, body);
	}

	/** The register line of the ICO split into its 10 fields, or null. */
	private String[] find(String ico) throws IOException {
		for (String line : Files.readAllLines(register, StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.isBlank()) continue;
			String[] f = line.split(";", -1);
			if (f[0].trim().equals(ico)) return f;
		}
		return null;
	}

	private static String res(String[] f) {
		return String.format(HEAD, "Vypis_RES") + "<D:Pocet_zaznamu>1</D:Pocet_zaznamu>\n<D:Vypis_RES>\n<D:Zakladni_udaje>"
				+ el("ICO", f[0]) + el("Obchodni_firma", f[1]) + "</D:Zakladni_udaje>\n<D:Sidlo>"
				+ el("Nazev_ulice", f[2]) + el("Cislo_domovni", f[3]) + el("Cislo_orientacni", f[4]) + el("Nazev_obce", f[5])
				+ el("Nazev_casti_obce", f[6]) + el("PSC", f[7]) + "</D:Sidlo>\n<D:Statisticke_udaje>"
				+ el("Kategorie_poctu_pracovniku", f[8]) + "</D:Statisticke_udaje>\n</D:Vypis_RES>\n" + TAIL;
	}

	private static String es(String[] f) {
		return String.format(HEAD, "Standard") + "<D:Pocet_zaznamu>1</D:Pocet_zaznamu>\n<D:V><D:S>" + el("ico", f[0]) + el("ojm", f[1])
				+ (f[9].isBlank() ? "" : el("p_dph", "dic=" + f[9].trim())) + "</D:S></D:V>\n" + TAIL;
	}

	private static String error(String type) {
		return String.format(HEAD, type) + "<are:Error>" + el("Error_kod", "71") + el("Error_text", "Chyba 71 - nenalezeno")
				+ "</are:Error>\n" + TAIL;
	}

	/** An element; an empty value is left out, as ARES leaves out what a subject lacks. */
	private static String el(String name, String value) {
		value = value.trim();
		if (value.isEmpty()) return "";
		return "<D:" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</D:" + name + ">";
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", code == 200 ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}
}
