package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttputils的替身（仓库里没有）：只有本应用调用的成员，请求交给okhttp去发。
 * initClient换掉所用的OkHttpClient（例如用拦截器把请求指向本机的服务）。
 */
public class OkHttpUtils {
	private static OkHttpClient client = new OkHttpClient();

	/**
	 * Returns nothing, where okhttputils returns an OkHttpUtils instance.
	 */
	public static void initClient(OkHttpClient okHttpClient) {
		client = okHttpClient;
	}

	public static RequestBuilder get() {
		return new RequestBuilder(false);
	}

	public static RequestBuilder post() {
		return new RequestBuilder(true);
	}

	public static class RequestBuilder {
		private final boolean post;
		private String url;
		private final Map<String, String> params = new LinkedHashMap<>();

		RequestBuilder(boolean post) {
			this.post = post;
		}

		public RequestBuilder url(String url) {
			this.url = url;
			return this;
		}

		public RequestBuilder addParams(String key, String value) {
			params.put(key, value);
			return this;
		}

		public RequestCall build() {
			HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (post) {
					form.add(param.getKey(), param.getValue());
				} else {
					httpUrl.addQueryParameter(param.getKey(), param.getValue());
				}
			}
			Request.Builder request = new Request.Builder().url(httpUrl.build());
			return new RequestCall(post ? request.post(form.build()).build() : request.build());
		}
	}

	public static class RequestCall {
		private final Request request;

		RequestCall(Request request) {
			this.request = request;
		}

		/** 异步执行，结果在主线程交给callback */
		public void execute(final StringCallback callback) {
			final Handler main = new Handler(Looper.getMainLooper());
			// Unlike okhttputils, this calls no onBefore or onAfter hook and does not report a
			// cancelled call as an error.
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) {
					main.post(() -> callback.onError(call, e, 0));
				}

				@Override
				public void onResponse(final Call call, Response response) throws IOException {
					final String body = response.body().string();
					if (response.isSuccessful()) {
						main.post(() -> callback.onResponse(body, 0));
					} else {
						onFailure(call, new IOException("HTTP " + response.code()));
					}
				}
			});
		}
	}
}
