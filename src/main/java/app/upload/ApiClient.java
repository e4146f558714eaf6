/*
 * Builds and caches one Retrofit instance with a fixed base URL and Gson conversion.
 */
package app.upload;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit client;

    public static Retrofit getClient() {
        // Created on the first call only; later calls return the cached instance.
        if (client == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("https://www.app-server.example/");
            builder.addConverterFactory(GsonConverterFactory.create());
            client = builder.build();
        }
        return client;
    }
}
