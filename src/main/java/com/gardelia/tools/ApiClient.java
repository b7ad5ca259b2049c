/*
 * Runs a handshake-then-encrypted-POST protocol against one HTTP endpoint, taken from the system
 * property gardelia.api with a built-in default. handshake makes a 128-character client key, sends
 * it through CipherUtil.encryptRsa, and stores the session id, key and time in static fields that
 * all three request methods read. Each request method re-runs handshake when the session is marked
 * invalid or is older than 10500000 ms. It then encrypts the body with clientKey, sends the
 * session id in header s, and decrypts and gunzips the reply; a failure yields the string
 * "httpErr". The class also implements ImageEffect as translationY offsets on an ImageView, and
 * ResourceSource as no-op members.
 */
package com.gardelia.tools;

import android.content.Context;
import android.net.Uri;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import animation.effect.ImageEffect;

import resource.ResourceSource;

import com.nineoldandroids.view.animation.AnimatorProxy;

import android.animation.ObjectAnimator;

import image.ImageTarget;

import app.timeout.FileUtils;

// 网络请求工具：封装与服务器的握手、加密请求、Gzip 解压等功能
public final class ApiClient implements ImageEffect, ResourceSource {
	// 安全会话 ID：握手成功后得到，用于标识客户端
	public static String sessionId = "";
	// 客户端密钥：握手时客户端生成的随机字符串，用于加解密后续请求
	public static String clientKey = "";
	// 最近一次握手成功的时间戳（毫秒），用于判断是否需要重新握手
	public static long handshakeTime = 0L;
	// 会话是否有效：在握手失败或会话失效时为 false
	public static boolean handshakeValid = false;

	// 构建基础请求 JSON 对象
	// 包含设备 id、用户 token、协议版本、请求路径和随机串
	public static JSONObject buildBaseRequest(Context context, String path) {
		JSONObject request;

		request = new JSONObject();

    try {
			// The device id and token come from the private preference files 设备 and 用户 and default
			// to empty strings; a JSONException is only printed, so the returned object may be
			// partly filled.
			request.put("设备id", context.getSharedPreferences("设备", Context.MODE_PRIVATE).getString("设备id", ""));
			request.put("token", context.getSharedPreferences("用户", Context.MODE_PRIVATE).getString("token", ""));
			request.put("v", 1);
			request.put("路径", path);
			request.put("随机码", FileUtils.randomAlphanumericString(32));
		} catch (JSONException ex) {

			ex.printStackTrace();
		}

		return request;
	}

	// 握手：生成客户端 key，加密后发送，获取会话 ID
	// 成功后将 sessionId、clientKey、handshakeTime 写入静态变量
	public static boolean handshake() {
		int responseCode;
		String response;
		String encryptedKey;
		HttpURLConnection conn;
		String newKey;

		response = "";
		// The new key stays in a local until the reply decodes, so a failed handshake leaves the
		// previous clientKey and sessionId untouched and only clears handshakeValid.
		newKey = FileUtils.randomAlphanumericString(128);

		try {
			// Connect timeout 2 s and read timeout 3 s; the URL is resolved the same way in every
			// request method, so all traffic goes to one endpoint.
			conn = (HttpURLConnection) new URL(System.getProperty("gardelia.api", "http://api.wallpaper.example/api")).openConnection();

			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
			conn.setReadTimeout(3000);
			conn.setConnectTimeout(2000);
			conn.connect();

			// Encryption happens after connect() but before the body is written; if encryptRsa
			// throws, the catch-all swallows it and handshake returns false.
			encryptedKey = CipherUtil.encryptRsa(newKey);

			OutputStream out = conn.getOutputStream();
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			bw.write(encryptedKey);
			bw.close();

			// getResponseCode blocks until the reply arrives; any status other than 200 drops to
			// the failure path.
			responseCode = conn.getResponseCode();

			if (responseCode == 200) {

				InputStream in = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line = "";
				// Lines are concatenated without separators, so any line breaks in the reply are
				// removed before decryption; every reader in this class does the same.
				while ((line = br.readLine()) != null) {
					response = response + line;
				}

				// The reply is decrypted with the new key itself and then passed to
				// xmSecurity.getNetWorkId. If either call throws, none of the four fields is
				// assigned and the method falls through to return false.
				sessionId = xmSecurity.getNetWorkId(CipherUtil.decryptAes(newKey, response));
				clientKey = newKey;
				// The request methods compare this timestamp against 10500000 ms to decide when to
				// handshake again.
				handshakeTime = System.currentTimeMillis();
				handshakeValid = true;
				return true;
			}

		} catch (Exception ex) {

		}

		// 握手失败：将 handshakeValid 标记为无效，下次请求时会重新握手
		handshakeValid = false;

		return false;
	}

	// 判断是否为 MediaStore URI
	public static boolean isMediaUri(Uri uri) {

		// All three conditions must hold: non-null, scheme content and authority media; a content
		// URI from any other authority returns false.
		return (uri != null) && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
	}

	// 长时间超时请求（60秒读取超时）
	// 先确保握手有效，然后加密 → POST → 解密并 Gzip 解压返回
	// 若服务器返回 BADID（会话失效），标记会话无效并改用 requestOnce 重试
	public static String requestWithLongTimeout(String request) {
		// 握手未失效且未超时，或成功重新握手，继续发起请求
		if (((!handshakeValid) || (System.currentTimeMillis() - handshakeTime > 10500000)) && !handshake()) {

			// 握手失败且无可用会话时返回网络错误标记
			return "httpErr";
		}

		// Reaching here means the session is usable: either it was valid and younger than 10500000
		// ms, or handshake just succeeded. The && short-circuit runs handshake only when the
		// session is stale.
		String body;

		try {
			// 用客户端密钥加密请求内容
			body = CipherUtil.encryptAes(clientKey, request);

		} catch (GeneralSecurityException ex) {

			// Returns before any connection is opened, so no network traffic happens when
			// encryption fails.
			return "httpErr";
		}

		int responseCode;
		String response = "";
		HttpURLConnection conn;

		try {
			// 建立 HTTP 连接到 API 端点
			conn = (HttpURLConnection) new URL(System.getProperty("gardelia.api", "http://api.wallpaper.example/api")).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// 设置请求头，Content-Type 为纯文本 UTF-8
			conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
			// 会话 ID：服务器通过此字段识别已握手的会话
			conn.setRequestProperty("s", sessionId);
			// 读取超时 60 秒
			conn.setReadTimeout(60000);
			conn.setConnectTimeout(2000);
			// The 60 s read timeout is the only difference from requestWithRetry; the connect
			// timeout stays 2 s.
			conn.connect();

			OutputStream out = conn.getOutputStream();
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			bw.write(body);
			bw.close();

			responseCode = conn.getResponseCode();

			// 服务器返回 ERROR:BADID 表示会话已失效，标记握手无效并重新尝试
			if (responseCode == 200) {

				InputStream in = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line = "";
				while ((line = br.readLine()) != null) {
					response = response + line;
				}

				// ERROR:BADID is matched against the raw, still-encrypted reply. Clearing
				// handshakeValid forces requestOnce to handshake again and re-encrypt the original
				// plaintext under the new key. That single resend uses a 3 s read timeout.
				if (response.equals("ERROR:BADID")) {
					// 会话失效，重新握手并以非长超时方式重试
					handshakeValid = false;
					return requestOnce(request);
				}

				// 用客户端密钥解密响应，再 Gzip 解压为 UTF-8 字符串
				String text = gunzipToString(CipherUtil.decryptAesBytes(clientKey, response));
				// A reply that doesn't unpack is a failed request: it falls through to "httpErr".
				if (text != null) return text;
			}

		} catch (Exception ex) {
		}

		// A non-200 status, an exception while connecting, writing, reading or decrypting, and a
		// reply that does not gunzip all end here.
		return "httpErr";
	}

	// 普通超时请求（3秒读取超时）
	// 返回 UTF-8 解压后的响应字符串
	public static String requestOnce(String request) {

		// Same session check as the other two methods; after ERROR:BADID elsewhere, handshakeValid
		// has just been cleared, so handshake always runs here.
		if (((!handshakeValid) || (System.currentTimeMillis() - handshakeTime > 10500000)) && !handshake()) {
			// 握手无效且重新握手失败，直接返回错误标记
			return "httpErr";
		}

		String body;

		try {

			body = CipherUtil.encryptAes(clientKey, request);

		} catch (GeneralSecurityException ex) {

			return "httpErr";
		}

		int responseCode;
		String response = "";
		HttpURLConnection conn;

		try {

			conn = (HttpURLConnection) new URL(System.getProperty("gardelia.api", "http://api.wallpaper.example/api")).openConnection();

			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
			conn.setRequestProperty("s", sessionId);
			// Read timeout 3 s, connect timeout 2 s.
			conn.setReadTimeout(3000);
			conn.setConnectTimeout(2000);
			conn.connect();

			OutputStream out = conn.getOutputStream();
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			bw.write(body);
			bw.close();

			responseCode = conn.getResponseCode();

			if (responseCode == 200) {

				InputStream in = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line = "";
				while ((line = br.readLine()) != null) {
					response = response + line;
				}

				// ERROR:BADID is not retried here, which bounds the chain started by the other two
				// methods to one resend.
				if (response.equals("ERROR:BADID"))
					return "httpErr";

				String text = gunzipToString(CipherUtil.decryptAesBytes(clientKey, response));
				// A reply that doesn't unpack is a failed request: it falls through to "httpErr".
				if (text != null) return text;
			}

		} catch (Exception ex) {
		}

		return "httpErr";
	}

	// 带重试的请求（3秒读取超时，会话失效时会再用 requestOnce 重试一次）
	public static String requestWithRetry(String request) {

		// Identical to requestWithLongTimeout except for the 3 s read timeout.
		if (((!handshakeValid) || (System.currentTimeMillis() - handshakeTime > 10500000)) && !handshake())
			return "httpErr";

		String body; // 加密后的纯文本数据

		int responseCode; // HTTP 状态码
		String response = ""; // 累加后的加密响应字符串
		HttpURLConnection conn; // HTTP 连接对象

		try {
			// 加密请求内容
			body = CipherUtil.encryptAes(clientKey, request);

		} catch (GeneralSecurityException ex) {

			return "httpErr";
		}

		try {
			// 创建 HTTP POST 连接
			conn = (HttpURLConnection) new URL(System.getProperty("gardelia.api", "http://api.wallpaper.example/api")).openConnection();

			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
			conn.setRequestProperty("s", sessionId); // 携带会话 ID
			conn.setReadTimeout(3000);  // 读取超时 3 秒
			conn.setConnectTimeout(2000); // 连接超时 2 秒
			conn.connect();

			OutputStream out = conn.getOutputStream();
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			bw.write(body);
			bw.close();

			responseCode = conn.getResponseCode();

			if (responseCode == 200) {
				// 读取服务器响应
				InputStream in = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line = "";
				while ((line = br.readLine()) != null) {
					response = response + line;
				}

				if (response.equals("ERROR:BADID")) {
					// 会话失效：标记握手无效后使用非重试请求重新发起
					handshakeValid = false;
					// One resend through requestOnce after a fresh handshake; requestOnce never
					// calls back into this method.
					return requestOnce(request);
				}
				// 解密并 Gzip 解压后返回
				String text = gunzipToString(CipherUtil.decryptAesBytes(clientKey, response));
				// A reply that doesn't unpack is a failed request: it falls through to "httpErr".
				if (text != null) return text;
			}

		} catch (Exception ex) {
		}

		return "httpErr";
	}

	// 将字节数组以 GZIP 方式解压后输出为 UTF-8 字符串
	public static String gunzipToString(byte[] data) {

		// Null and empty input both return null, which every request method treats as failure.
		if ((data == null) || (data.length == 0))
			return null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		InputStream gzip;

		try {
			// GZIPInputStream reads the header in its constructor, so input without a gzip header
			// throws IOException here and the method returns null.
			gzip = new GZIPInputStream(in);

			byte[] buf = new byte[256];
			int count;
			while ((count = gzip.read(buf)) >= 0)
				out.write(buf, 0, count);

			// Decoding runs once on the whole output after decompression, so UTF-8 characters
			// split across 256-byte chunks stay intact.
			return out.toString("UTF-8");

		} catch (IOException e) {
		}
		return null;
	}


	// 空实现
	@Override
	public void handleResult(String path, ImageTarget target) {
		return;
	}

	// 选中时向上移动 10px，未选中时移回原始位置
	@Override
	public void setFlipped(ImageView image, boolean flipped) {
		// true gives -10 (upward) and false gives 0, the same two end values animateTo moves
		// between.
		float tranY = flipped ? -10f : 0f;
		// 需要代理时通过代理对象设置位移，否则直接设置
		if (AnimatorProxy.NEEDS_PROXY) {
			// When AnimatorProxy.NEEDS_PROXY is set, the offset goes through the proxy wrapper
			// instead of View.setTranslationY.
			AnimatorProxy.wrap(image).setTranslationY(tranY);
		} else {
			image.setTranslationY(tranY);
		}
	}

	// 固定向上移动 3px
	@Override
	public void setTilted(ImageView image, boolean tilted) {
		// The tilted argument is ignored: both values give -3.
		float tranY = -3f;
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(image).setTranslationY(tranY);
		} else {
			image.setTranslationY(tranY);
		}
	}

	// 返回 true
	@Override
	public boolean supportsProgress() {
		// Returns true unconditionally; setProgress supplies the offset for each progress value.
		return true;
	}

	// 按进度设置 Y 轴位移：进度 0 为原始位置，进度 1 向上移动 10px
	@Override
	public void setProgress(ImageView image, float progress) {
		// Linear in progress: 0 gives 0, 0.5 gives -5, 1 gives -10, matching setFlipped at its
		// ends; values outside 0..1 are not clamped.
		float tranY = -10f * progress;

		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(image).setTranslationY(tranY);
		} else {
			image.setTranslationY(tranY);
		}
	}

	// animateTo 用于执行向上或向下的位移动画
	@Override
	public void animateTo(ImageView image, boolean flipped) {

		// Animates from the current translationY to -10 or 0 over 300 ms; AnticipateInterpolator
		// first moves a little the opposite way. It calls ObjectAnimator directly, with no
		// AnimatorProxy branch.
		ObjectAnimator anim = ObjectAnimator.ofFloat(image, "translationY", flipped ? -10 : 0);
		anim.setDuration(300);
		anim.setInterpolator(new AnticipateInterpolator());
		anim.start();
	}

	// get 方法未实现，直接返回 null
	@Override
	public ImageTarget get(String path) {
		return null;
	}

}
