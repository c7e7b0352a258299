/*
 * Builds Retrofit clients for place autocomplete lookups and defines the Gson-mapped shapes of
 * three kinds of autocomplete responses. getService gives every service it returns one shared,
 * lazily created OkHttpClient with a disk cache, so the first caller's context decides the cache
 * directory. Callers then pick a WebAPIService method. Those taking @Url resolve that url against
 * the endpoint, so a full address replaces the endpoint. getLanguage turns the device locale into
 * a code from SUPPORTED_LANGUAGES for the language query parameters.
 */
package com.welmerel.bizcal.data.api;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public abstract class PlacesAutoComplete {
    /**
     * Volatile so that the double-checked null test in getService sees a fully built client made
     * on another thread. Once set, it is never replaced.
     */
    private static volatile OkHttpClient sOkHttpClient;
    /**
     * Entries use the Android resource style with '-r' before the region, e.g. 'pt-rBR'.
     * getLanguage matches against this form and rewrites the separator before returning a code.
     */
    private static final ArrayList SUPPORTED_LANGUAGES = new ArrayList();
    static {
        SUPPORTED_LANGUAGES.addAll(Arrays.asList(
                "ar", "bg", "bn", "ca",
                "cs", "da", "de", "el", "en", "en-rAU", "en-rGB", "es", "eu",
                "fa", "fi", "fil", "fr", "gl", "gu", "hi", "hr", "hu",
                "id", "it", "iw", "ja", "kn", "ko", "lt", "lv",
                "ml", "mr", "nl", "no", "pl", "pt", "pt-rBR", "pt-rPT", "ro",
                "ru", "sk", "sl", "sr", "sv", "tl", "ta",
                "te", "th", "tr", "uk", "vi", "zh-rCN", "zh-rTW", "zh"));
    }

    /**
     * Only the HTTP client is kept. A new Retrofit instance and service proxy are built on every
     * call, so callers that reuse a service should keep the returned object. Retrofit rejects an
     * endpoint with a path that does not end in '/'.
     */
    public static WebAPIService getService(Context context, String endpoint) {
        if (sOkHttpClient == null) {
            synchronized (PlacesAutoComplete.class) {
                if (sOkHttpClient == null) {
                    File outputDir = new File(context.getCacheDir().getAbsolutePath());
                    // The response cache is 5 * 1024 * 1024 = 5,242,880 bytes, kept in the cache
                    // directory of the first caller's context.
                    Cache cache = new Cache(outputDir, 5 * 1024 * 1024);
                    sOkHttpClient = new OkHttpClient.Builder().cache(cache).build();
                }
            }
        }

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(endpoint)
                .client(sOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();
        return retrofit.create(WebAPIService.class);
    }

    public interface WebAPIService {
        @GET("autocomplete/json?key=YOUR_API_KEY")
        Call<AutocompleteResponseGoogle> getPredictions(@Query("input") String input, @Query("location") String center, @Query("radius") String radius, @Query("language") String language);

        @GET
        Call<AutocompleteResponseMapTiler> getSuggestionsMapTiler(@Url String url, @Query("types") String types, @Query("country") String[] countries, @Query("limit") int maxResults, @Query("proximity") String center, @Query("language") String language);

        @GET
        Call<AutocompleteResponse> getSuggestions(@Url String url, @Query("lat") String lat, @Query("lon") String lng, @Query("limit") String maxResults, @Query("minFuzzyLevel") String minFuz, @Query("maxFuzzyLevel") String maxFuz, @Query("idxSet") String locType, @Query("countrySet") String country);

        /**
         * Same request as the overload above, with an added language parameter.
         */
        @GET
        Call<AutocompleteResponse> getSuggestions(@Url String url, @Query("lat") String lat, @Query("lon") String lng, @Query("language") String language, @Query("limit") String maxResults, @Query("minFuzzyLevel") String minFuz, @Query("maxFuzzyLevel") String maxFuz, @Query("idxSet") String locType, @Query("countrySet") String country);
    }

    public static class AutocompleteResponseGoogle {
        @SerializedName("status")
        public String status;

        @SerializedName("predictions")
        public Prediction[] predictions;
    }

    public static class AutocompleteResponseMapTiler {
        @SerializedName("type")
        public String type;

        @SerializedName("features")
        public FeatureObject[] features;
    }

    public static class AutocompleteResponse {
        @SerializedName("results")
        public Results[] results;
    }

    public static class FeatureObject {
        @SerializedName("center")
        public double[] center;

        @SerializedName("id")
        public String id;

        @SerializedName("text")
        public String text;

        @SerializedName("type")
        public String type;

        @SerializedName("place_name")
        public String placeName;

        @SerializedName("place_type")
        public String[] placeType;
    }

    public static class Results {
        @SerializedName("type")
        public String type;

        @SerializedName("score")
        public String score;

        @SerializedName("dist")
        public String dist;

        @SerializedName("position")
        public LatLon position;

        @SerializedName("address")
        public AddressTom address;

        @SerializedName("poi")
        public Poi poi;
    }

    public static class LatLon {
        @SerializedName("lat")
        public float lat;

        @SerializedName("lon")
        public float lon;
    }

    public static class AddressTom {
        @SerializedName("freeformAddress")
        public String freeformAddress;
    }

    public static class Poi {
        @SerializedName("name")
        public String name;
    }

    public static class Prediction {
        @SerializedName("description")
        public String description;

        @SerializedName("types")
        public List<String> types;
    }

    /**
     * Example: the en_US locale gives 'en-rUS', which is not listed, so the part before '-' is
     * tried and 'en' is returned. The pt_BR locale gives 'pt-rBR', which is listed and comes back
     * as 'pt-BR'. An unlisted language with no country, or with an unlisted prefix, falls back to
     * 'en'.
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (!Locale.getDefault().getCountry().isEmpty()) {
            language = language + "-r" + Locale.getDefault().getCountry();
        }

        if (SUPPORTED_LANGUAGES.contains(language)) {
            return language.replace("-r", "-");
        } else {
            int i = language.indexOf("-");
            String lang_prefix = "";
            if (i != -1) {
                lang_prefix = language.substring(0, i);
                if (SUPPORTED_LANGUAGES.contains(lang_prefix)) {
                    return lang_prefix;
                }
            }
        }
        return "en";
    }
}
