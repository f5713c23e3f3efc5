package ralleren.ncs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's launcher: starts AVL_Service with the launch extras, holds the trips that dispatch
 * fills and writes the app's log files.
 */
public class TaxiPlexer extends Activity {

    public static TaxiPlexer taxiPlexer;

    private static final List<Trip> tripList = new ArrayList<>();

    public static class Trip {
        public String state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taxiPlexer = this;
        Intent service = new Intent(this, AVL_Service.class);
        if (getIntent().getExtras() != null) {
            service.putExtras(getIntent().getExtras());
        }
        startService(service);
    }

    public static List<Trip> getTripList()
    {
        return tripList;
    }

    // Appends the line to <name>.log in the app's files dir
    public static synchronized void WriteinLogFile(String name, String line)
    {
        try (FileWriter writer = new FileWriter(new File(taxiPlexer.getFilesDir(), name + ".log"), true)) {
            writer.write(line + "\n");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void RequestBackgroundPermission(Context context)
    {
        requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1);
    }
}
