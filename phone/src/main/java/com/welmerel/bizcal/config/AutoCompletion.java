/*
 * Holds the autocompletion settings that Gson copies from the remote config by their
 * @SerializedName keys. The class and its getters are package-private, so only the config package
 * reads them.
 */
package com.welmerel.bizcal.config;

import com.google.gson.annotations.SerializedName;

/**
 * Location autocompletion part of the remote config (Gson model).
 */
class AutoCompletion {

    /**
     * Reads null rather than an empty array when the JSON omits the key.
     */
    @SerializedName("countries_with_google_autocomplete_api")
    private String[] countriesWithGoogleAutocompleteApi;

    /**
     * A percentage, so useful values run from 0 to 100.
     */
    @SerializedName("google_autocomplete_api_percentage")
    private int googleAutocompleteApiPercentage;

    @SerializedName("location_autocomplete_calls_mode")
    private int locationAutocompleteCallsMode;

    @SerializedName("max_input_length_for_api_call")
    private int maxInputLengthForApiCall;

    String[] getCountriesWithGoogleAutocompleteApi() {
        return countriesWithGoogleAutocompleteApi;
    }

    int getGoogleAutocompleteApiPercentage() {
        return googleAutocompleteApiPercentage;
    }

    int getLocationAutocompleteCallsMode() {
        return locationAutocompleteCallsMode;
    }

    int getMaxInputLengthForApiCall() {
        return maxInputLengthForApiCall;
    }
}
