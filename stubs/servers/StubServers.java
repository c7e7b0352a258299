/*
 * Starts every stand-in server (Google Drive, Dropbox, OneDrive/Graph, weather, holiday files, emoticon packs, place search) on
 * this machine and prints the system properties that point the app at them.
 */
package servers;

import java.io.File;
import java.io.IOException;

public final class StubServers {
    private StubServers() {
    }

    /** args: [weather data folder] [holiday files folder] [emoticon packs folder] */
    public static void main(String[] args) throws IOException {
        File weather = new File(args.length > 0 ? args[0] : "weather");
        File holidays = new File(args.length > 1 ? args[1] : "holidays");
        File emoticons = new File(args.length > 2 ? args[2] : "emoticons");
        StubServer drive = new DriveServer(new StubFileStore()).start();
        StubServer dropbox = new DropboxServer(new StubFileStore()).start();
        StubServer graph = new GraphDriveServer(new StubFileStore()).start();
        StubServer weatherServer = new WeatherServer(weather).start();
        StubServer holidayServer = new HolidayServer(holidays).start();
        StubServer emoticonServer = new EmoticonServer(emoticons).start();
        StubServer places = new PlacesServer().start();
        System.out.println("-Dbizcal.drive.url=" + drive.baseUrl() + "/");
        System.out.println("-Dbizcal.dropbox.url=" + dropbox.baseUrl());
        System.out.println("-Dbizcal.onedrive.url=" + graph.baseUrl() + "/v1.0/");
        System.out.println("-Dbizcal.weather.url=" + weatherServer.baseUrl() + "/forecast/");
        System.out.println("-Dbizcal.holidays.url=" + holidayServer.baseUrl() + "/files/");
        System.out.println("-Dbizcal.emoticons.url=" + emoticonServer.baseUrl() + "/files/emoticons/");
        System.out.println("-Dbizcal.places.url=" + places.baseUrl() + "/");
    }
}
