package plotline.api;

import java.util.concurrent.TimeUnit;

import app.trigger2.PlotlineSdk;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the HTTP clients for the SDK's server at the current base URL. The upload client waits
 * longer, for page images.
 */
public class ElementSelector {
    public static Retrofit getApiClient() {
        return build(new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build());
    }

    public static Retrofit getUploadClient() {
        return build(new OkHttpClient.Builder().readTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).build());
    }

    public static Retrofit build(OkHttpClient client) {
        String baseUrl = PlotlineSdk.getInstance().getApiBaseUrl();
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        return new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(ScalarsConverterFactory.create()).build();
    }
}
