package com.google.code.microlog4android.config;

import android.content.Context;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.Appender;
import com.google.code.microlog4android.appender.FileAppender;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for microlog4android (not served): reads a properties resource naming the level
 * (microlog.level) and the appenders (microlog.appender, separated by ';'). FileAppender is the
 * one appender it knows; other names are skipped.
 */
public class PropertyConfigurator {
    private final Context context;

    private PropertyConfigurator(Context context) {
        this.context = context;
    }

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator(context);
    }

    public void configure(int resourceId) {
        Properties properties = new Properties();
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            properties.load(in);
        } catch (IOException e) {
            return;
        }
        Level level = Level.valueOf(properties.getProperty("microlog.level", "DEBUG").trim());
        List<Appender> appenders = new ArrayList<Appender>();
        for (String name : properties.getProperty("microlog.appender", "").split(";")) {
            if ("FileAppender".equals(name.trim())) {
                appenders.add(new FileAppender());
            }
        }
        LoggerFactory.configure(level, appenders);
    }
}
