/*
 * Stores the chosen audio output and a one-time bar flag in the application's default
 * SharedPreferences. The four setters all write one key with a different value, so after a setter
 * runs, its matching check returns true and the other three return false. When nothing has been
 * stored, every reader defaults to speaker.
 */
package com.calranor.vvm.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calranor.dashboard.application.BaseApplication;

public class OutputUtils {

    /**
     * Preference key for the one-time flag. No method shown here sets it back to false.
     */
    private static final String outputBarBounced = "outputBarBounced";
    /**
     * Single key shared by all four output setters, so each write replaces the previous choice.
     */
    private static final String audioOutput = "audioOutput";
    private static final String outputSpeaker = "speaker";
    private static final String outputEarpiece = "earpiece";
    private static final String outputHeadphones = "headphones";
    private static final String outputBluetooth = "bluetooth";

    private OutputUtils() {

    }

    public static void setOutputBarBounced() {
        // Every method reads the default preferences of the application context, so callers never
        // pass a Context.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so a
        // read right after sees the new value.
        settings.edit().putBoolean(outputBarBounced, true).apply();
    }

    public static boolean hasOutputBarBounced() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
        return settings.getBoolean(outputBarBounced, false);
    }

    public static void setOutputToSpeaker() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
        settings.edit().putString(audioOutput, outputSpeaker).apply();
    }

    public static void setOutputToEarpiece() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
        settings.edit().putString(audioOutput, outputEarpiece).apply();
    }

    public static void setOutputToHeadphones() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
        settings.edit().putString(audioOutput, outputHeadphones).apply();
    }

    public static void setOutputToBluetooth() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
        settings.edit().putString(audioOutput, outputBluetooth).apply();
    }

    /**
     * Checks whether or not the audio output is set to speaker.
     *
     * @return true if the output is speaker. false otherwise
     */
    public static boolean isOutputSpeaker() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
        // With nothing stored the value defaults to speaker, so a fresh install reports speaker
        // here and false from the other three checks.
        String currentAudioOutput = settings.getString(audioOutput, outputSpeaker);
        return currentAudioOutput.equals(outputSpeaker);
    }

    /**
     * Checks whether or not the audio output is set to earpiece.
     *
     * @return true if the output is earpiece. false otherwise
     */
    public static boolean isOutputEarpiece() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
        String currentAudioOutput = settings.getString(audioOutput, outputSpeaker);
        return currentAudioOutput.equals(outputEarpiece);
    }

    public static boolean isOutputHeadphones() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
        String currentAudioOutput = settings.getString(audioOutput, outputSpeaker);
        return currentAudioOutput.equals(outputHeadphones);
    }

    public static boolean isOutputBluetooth() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
        String currentAudioOutput = settings.getString(audioOutput, outputSpeaker);
        return currentAudioOutput.equals(outputBluetooth);
    }

}
