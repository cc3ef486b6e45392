/*
 * Checks the library's smaller rules on their own: ListOrderedMap ordering, phone masking, order
 * signing, the async HTTP client's delivery to the main thread and SimpleCrypto decryption. The
 * HTTP test runs a JDK HttpServer on a local port and waits through TestSupport.waitFor, which
 * turns the Robolectric main looper so handler callbacks can run.
 */
package com.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.model.PayInfo;
import com.calribex.util.ListOrderedMap;
import com.calribex.util.SimpleCrypto;
import com.calribex.util.Tools;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void listOrderedMapKeepsParallelMapsInStep() {
		// Two maps keyed by the same names model the saved-account lists, which must stay in step
		// position for position.
		ListOrderedMap names = new ListOrderedMap();
		ListOrderedMap passwords = new ListOrderedMap();
		for (String n : new String[] { "ann", "bob", "cid" }) {
			names.put(n, n);
			passwords.put(n, n + "1");
		}
		// a known account logging in again keeps its place
		names.put("bob", "bob");
		passwords.put("bob", "new");
		assertEquals(Arrays.asList("ann1", "new", "cid1"), passwords.getAllValueList());
		assertEquals("new", passwords.getValue("bob"));

		// removeAccount(0): every map drops the name at that position
		passwords.remove(names.getValue(0));
		names.remove(names.getValue(0));
		assertEquals(2, names.size());
		assertEquals("bob", names.getValue(0));
		assertEquals("new", passwords.getValue(0));
		assertNull(passwords.getValue("ann"));

		// a removed name put again comes last
		names.put("ann", "ann");
		assertEquals(Arrays.asList("bob", "cid", "ann"), names.getAllValueList());
		names.clear();
		assertEquals(0, names.size());
	}

	@Test
	public void phoneMaskHidesTheMiddleDigits() {
		// Eleven characters keep the first three and the last four, with four stars between;
		// fourteen characters keep three and four, with seven stars; a five-character input comes
		// back as three stars and its last two digits.
		assertEquals("138****5678", Tools.ShowPhoneNumber("13812345678"));
		assertEquals("+86*******5678", Tools.ShowPhoneNumber("+8613812345678"));
		assertEquals("***45", Tools.ShowPhoneNumber("12345"));
	}

	@Test
	public void signIsTheMd5OfTheOrderTimeAndKey() throws Exception {
		XmwTimeData data = XmwTimeData.getInstance();
		data.account = "ann";
		data.OAppId = "app1";
		data.appkey = "k3y";
		PayInfo p = new PayInfo();
		p.amount = "4.99";
		p.payment = "paypal";
		p.purchase_serial = "g-7";
		// The signed string lists the fields alphabetically as key=value pairs joined by "&", then
		// the timestamp, then key=appkey, and is hashed as UTF-8.
		String plain = "account=ann&amount=4.99&client_id=app1&payment=paypal&purchase_serial=g-7"
				+ "&timestamp=1700000000&key=k3y";
		// %032x prints the MD5 as 32 lowercase hex digits and keeps the leading zeros that
		// BigInteger would drop.
		String md5 = String.format("%032x",
				new BigInteger(1, MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))));
		assertEquals(md5, Tools.signorder(p, false, "1700000000"));
		assertEquals(md5, Tools.signorder(p, true, "1700000000"));
		assertNotEquals(md5, Tools.signorder(p, false, "1700000001"));
	}

	@Test
	public void httpHandsStatusAndBodyToTheMainThread() throws Exception {
		// Port 0 lets the OS pick a free port. The handler echoes the method, raw query and body,
		// adds a non-ASCII character to check UTF-8 decoding, and always answers 400.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + body
					+ " \u00fc").getBytes("UTF-8");
			ex.sendResponseHeaders(400, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
			ParamsWrapper p = new ParamsWrapper();
			p.put("name", "a b&\u00e4");
			p.put("is_verified", true);
			p.put("none", (String) null);
			// Expected form encoding: a space as "+", "&" as %26, "ä" as its UTF-8 bytes %C3%A4, a
			// boolean as "true" and a null value as nothing after "=".
			String form = "name=a+b%26%C3%A4&is_verified=true&none=";
			// the error body arrives with its status: form-encoded POST, GET with the query
			assertEquals("400 POST null " + form + " \u00fc", call(url, p, true));
			// GET sends the form as the query with no body, hence the two spaces before the ü;
			// POST sends it as the body, so the raw query is null.
			assertEquals("400 GET " + form + "  \u00fc", call(url, p, false));
		} finally {
			server.stop(0);
		}
		// Opening and closing a ServerSocket yields a port with nothing listening, so the
		// connection fails and the handler gets code 1002.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		assertTrue(call("http://127.0.0.1:" + port + "/", new ParamsWrapper(), true).startsWith("1002 "));
	}

	private static String call(String url, ParamsWrapper p, boolean post) {
		final String[] got = new String[1];
		StringResponseHandler h = new StringResponseHandler() {
			@Override
			protected void onResponse(String body, URL u, int code) {
				got[0] = (Looper.myLooper() == Looper.getMainLooper() ? "" : "off main ") + code + " " + body;
			}
		};
		if (post) {
			AsyncHttpConnection.getInstance().post(url, p, h);
		} else {
			AsyncHttpConnection.getInstance().get(url, p, h);
		}
		TestSupport.waitFor(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void simpleCryptoDecodesWhatItsKeyEncrypted() throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// Encrypts with SimpleCrypto.KEY under DESede/ECB/PKCS5Padding, so des3DecodeECB must
		// return the original UTF-8 bytes.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SimpleCrypto.KEY.getBytes("UTF-8"), "DESede"));
		byte[] saved = c.doFinal("p\u00e4ssw0rd!".getBytes("UTF-8"));
		assertEquals("p\u00e4ssw0rd!", new String(SimpleCrypto.des3DecodeECB(saved), "UTF-8"));
	}
}
