/*
 * Builds Retrofit clients for a help-center REST API that lists articles by topic, fetches one
 * article by id and searches articles, with Gson mapping the JSON into the nested response
 * classes. getService creates one shared OkHttpClient with a disk cache on first use, then builds
 * a new Retrofit on every call around that client and the base URL from HelpCenterHost.
 */
package com.welmerel.bizcal.data.api;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public abstract class UserVoice {
	/**
	 * Created once under double-checked locking in getService; volatile makes the fully built
	 * client visible to other threads.
	 */
	private static volatile OkHttpClient sOkHttpClient;

	public interface Service {
		@GET("/api/v1/topics/{topicId}/articles.json?client=YOUR_CLIENT_KEY&per_page=100")
		Call<UserVoiceArticlesResponse> getUserVoiceFromTopicId(@Path("topicId") int topicId);

		@GET("/api/v1/articles/{article_id}.json?client=YOUR_CLIENT_KEY")
		Call<UserVoiceArticleResponse> getUserVoiceFromArticleId(@Path("article_id") int articleId);

		@GET("/api/v1/articles/search.json?client=YOUR_CLIENT_KEY")
		Call<UserVoiceArticlesResponse> getUserVoiceFromSearch(@Query("query") String query);
	}

	public static class UserVoiceArticlesResponse {
		public UserVoiceArticle[] articles;
	}

	public static class UserVoiceArticleResponse {
		public UserVoiceArticle article;
	}


	public static class UserVoiceArticle implements Comparable<UserVoiceArticle> {
		@SerializedName("id")
		public int id;
		@SerializedName("position")
		public int position;
		@SerializedName("title")
		public String title;
		@SerializedName("answer_html")
		public String answerHtml;

		@Override
		public int compareTo(UserVoiceArticle another) {
			// Sorts ascending by position: positions 3 and 5 give -2, so the first article comes
			// first.
			return this.position - another.position;
		}
	}

	public static Service getService(Context context) {
		if (sOkHttpClient == null) {
			synchronized (UserVoice.class) {
				if (sOkHttpClient == null) {
					File cacheDir = new File(context.getCacheDir().getAbsolutePath());
					// The cache limit is 20 × 1024 × 1024 / 2 = 10,485,760 bytes, and the
					// directory comes from whichever context makes the first call.
					Cache cache = new Cache(cacheDir, 20L * 1024L * 1024L / 2L);
					sOkHttpClient = new OkHttpClient.Builder()
							.cache(cache)
							.build();
				}
			}
		}

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(HelpCenterHost.getApiBaseUrl(context))
				.client(sOkHttpClient)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		return retrofit.create(UserVoice.Service.class);
	}
}
