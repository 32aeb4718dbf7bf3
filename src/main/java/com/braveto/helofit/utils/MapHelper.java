/*
 * Draws a walking route between two points on a GoogleMap, using the Google Directions web
 * service. drawMap goes through Retrofit: the RetrofitMaps call is enqueued, and its callback
 * decodes the overview polyline with Helper.decodePoly, adds it as a line, marks the last point
 * with the given title, and zooms there. drawMap_old fetches the same JSON with HttpURLConnection
 * inside an AsyncTask, parses it with DirectionsJSONParser in the background, then clears the map
 * and draws in onPostExecute. LoggingInterceptorGoogle is an OkHttp interceptor that logs requests
 * and responses through Log. Errors on both paths are logged and otherwise dropped, so a failed
 * request leaves the map as it was.
 */
package com.braveto.helofit.utils;

import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.utils.maphelper.Helper;
import com.braveto.helofit.utils.maphelper.POJO.Example;
import com.braveto.helofit.utils.maphelper.RetrofitMaps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class MapHelper {


    /**
     * The Retrofit path appends "maps/" to this base, so RetrofitMaps paths resolve under it.
     */
    public static final String GOOGLE_END_POINT = "https://maps.googleapis.com/";

    /***
     * @param googleMap
     * @param sourcePosition map source lat long
     * @param destPosition map destination lat long
     * @param endPointAddress map marker destination address
     */
    public static void drawMap_old(final GoogleMap googleMap, final LatLng sourcePosition,
                               final LatLng destPosition, final String endPointAddress) {

        // The task result is a list of routes; each route is a list of point maps holding "lat"
        // and "lng" as strings.
        AsyncTask<Void, Void, List<List<HashMap<String, String>>>> task = new AsyncTask<Void, Void, List<List<HashMap<String, String>>>>() {

            @Override
            protected List<List<HashMap<String, String>>> doInBackground(Void... params) {
                String url = getDirectionsUrl(sourcePosition, destPosition);

                // If the download fails, data stays "", JSONObject then throws, and routes stays
                // null, which onPostExecute treats as nothing to draw.
                String data = "";
                // Fetching the data from web service
                try {
                    data = downloadUrl(url);
                } catch (Exception e) {
                    Log.log("Background Task", e.toString());
                }

                Log.log("Background Task", data);

                List<List<HashMap<String, String>>> routes = null;

                try {
                    JSONObject jObject = new JSONObject(data);
                    routes = new DirectionsJSONParser().parse(jObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return routes;
            }

            @Override
            protected void onPostExecute(List<List<HashMap<String, String>>> result) {
                LatLng destination = null;
                ArrayList<LatLng> points = null;
                PolylineOptions lineOptions = null;
                MarkerOptions markerOptions = new MarkerOptions();

                if (result == null) return;

                // lineOptions is reassigned for each route, so after the loop only the last
                // route's line reaches the map, and destination holds that route's last point.
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();

                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        destination = new LatLng(lat, lng);
                        points.add(destination);
                    }

                    lineOptions.addAll(points);
                    lineOptions.width(20);
                    lineOptions.color(ContextCompat.getColor(App.getInstance(), R.color.toolbar_start_color));
                    lineOptions.geodesic(true);

                }

                // When the routes held no points, the marker falls back to the requested
                // destination.
                if (destination == null)
                    destination = destPosition;


                // An empty route list leaves lineOptions null, so the map is neither cleared nor
                // redrawn.
                if (googleMap != null && lineOptions != null) {
                    // Clearing removes earlier lines and markers before the new route and marker
                    // are added.
                    googleMap.clear();
                    googleMap.addPolyline(lineOptions);

                    markerOptions = new MarkerOptions();
                    markerOptions.position(destination);
                    markerOptions.title(endPointAddress);
                    googleMap.addMarker(markerOptions);

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destination,
                            16));

                }
            }

            // Example: origin (1.5, 2.0) and destination (3, 4) give the query
            // "origin=1.5,2.0&destination=3.0,4.0&sensor=false&mode=walking".
            private String getDirectionsUrl(LatLng origin, LatLng dest) {

                // Origin of route
                String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

                // Destination of route
                String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

                // Sensor and travel mode
                String sensor = "sensor=false";
                String mode = "mode=walking";
                String param = str_origin + "&" + str_dest + "&" + sensor + "&" + mode;
                String output = "json";

                return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + param;
            }

            // Reads the whole response body line by line and joins the lines without breaks, which
            // is harmless for JSON. Errors while connecting or reading are logged and return "".
            private String downloadUrl(String strUrl) throws IOException {
                String data = "";
                InputStream iStream = null;
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(strUrl);

                    urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.connect();

                    iStream = urlConnection.getInputStream();

                    BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

                    StringBuffer sb = new StringBuffer();

                    String line = "";
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    data = sb.toString();

                    br.close();

                } catch (Exception e) {
                    Log.log("Exception", e.toString());
                } finally {
                    // An IOException from close here is not caught inside this method and reaches
                    // the caller's catch in doInBackground.
                    if (iStream != null)
                        iStream.close();
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
                return data;
            }
        };

        AsyncTaskHelper.execute(task);


    }


    /***
     * @param googleMap
     * @param sourcePosition map source lat long
     * @param destPosition map destination lat long
     * @param endPointAddress map marker destination address
     */
    public static void drawMap(final GoogleMap googleMap, final LatLng sourcePosition,
                               final LatLng destPosition, final String endPointAddress) {

        String mode = "walking";
        build_retrofit_and_get_response(googleMap, mode, sourcePosition, destPosition, endPointAddress);

    }

    private static void build_retrofit_and_get_response(final GoogleMap googleMap, String type, LatLng source, LatLng destination, final String endPointAddress) {

        // A new Retrofit instance with a Gson converter is built on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(GOOGLE_END_POINT + "maps/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitMaps retroFitInterface = retrofit.create(RetrofitMaps.class);


        // With either position null, no request is sent and the map is untouched.
        if (source == null || destination == null) {
            return;
        }

        String units = "metric";
        // Positions are sent as "lat,lng" text built from the doubles.
        String source_lat_lng = source.latitude + "," + source.longitude;
        String destination_lat_lng = destination.latitude + "," + destination.longitude;

        // Asks for metric units; type carries the travel mode, which is "walking" from drawMap.
        Call<Example> examplecall = retroFitInterface.getDistanceDuration(units, source_lat_lng, destination_lat_lng, type);


        examplecall.enqueue(new Callback<Example>() {
            @Override
            public void onResponse(Response<Example> response, retrofit.Retrofit retrofit) {

                try {
                    // A null body or a missing route field throws inside this block and is caught
                    // below, so an error reply only logs.
                    for(int i = 0;i<response.body().getRoutes().size();i++) {
                        String distance = response.body().getRoutes().get(i).getLegs().get(i).getDistance().getText();
                        int distance_value = response.body().getRoutes().get(i).getLegs().get(i).getDistance().getValue();

                        String encodedString = response.body().getRoutes().get(0).getOverviewPolyline().getPoints();

                        // A decoded line of one point or none draws nothing, and the return also
                        // ends the loop.
                        List<LatLng> list = Helper.decodePoly(encodedString);
                        if(list.size()<=1)
                            return;

                        // The map is not cleared first, so earlier lines and markers stay on it.
                        googleMap.addPolyline(new PolylineOptions()
                                .addAll(list)
                                .width(20)
                                .color(ContextCompat.getColor(App.getInstance(), R.color.toolbar_start_color))
                                .geodesic(true)
                        );
                        // The marker goes at the last decoded point, not at the requested
                        // destination.
                        LatLng goto_location = list.get(list.size() - 1);

                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(goto_location);
                        markerOptions.title(endPointAddress);
                        googleMap.addMarker(markerOptions);

                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(goto_location));
                        // The camera jumps to the marker, then animates the zoom to level 16.
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));

                    }
                } catch (Exception ex) {
                    Log.log("onResponse", "There is an error");
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {

                // A network failure is only logged; no drawing happens.
                Log.log("onFailure", t.toString());
            }
        });

    }


    static class LoggingInterceptorGoogle implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // Timing starts before the request is logged, so the reported duration includes the
            // logging.
            long t1 = System.nanoTime();
            String requestLog = String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers());

            String method = "POST";

            // Only POST bodies are logged; the comparison ignores case, so "post" matches too.
            if (request.method().compareToIgnoreCase(method) == 0) {
                requestLog = "\n" + requestLog + "\n" +bodyToString(request);
            }

            Log.log("TAG", "request" + "\n" + requestLog);

            okhttp3.Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            // Example: t2 - t1 = 12,345,678 ns is printed as "12.3ms".
            String responseLog = String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers());

            // the body can be read only once, so it is rebuilt after logging
            String bodyString = response.body().string();

            Log.log("TAG", "response" + "\n" + responseLog + "\n" + bodyString);
            // The response is rebuilt with the same content type around the string that was
            // already read, so later readers still get the full body.
            return response.newBuilder()
                    .body(ResponseBody.create(response.body().contentType(), bodyString))
                    .build();
        }


        public String bodyToString(final Request request) {

            try {
                // The body is written into an okio Buffer and read back as UTF-8; an IOException
                // gives the fixed text "did not work".
                final Request copy = request.newBuilder().build();
                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                return buffer.readUtf8();
            } catch (final IOException e) {
                return "did not work";
            }
        }
    }



}
