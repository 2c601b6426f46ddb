/*
 * Checks for and locates APK expansion files (a main file and an optional patch), and supplies the
 * download service and alarm receiver that the expansion downloader library runs. ExpansionFile
 * carries an expected version and byte size through Intent extras. expansionFilesDelivered checks
 * those values against the files on storage, while getExpansionFiles lists the .obb paths that
 * exist. The public key and salt are static state, set through setPublicKey and setSalt and read
 * back by Service when the library asks for them.
 */
package com.sylarix.downloader.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;
import java.util.Vector;

public class Downloader
{
    /**
     * Holds the version and expected byte size of one expansion file; it is parcelable so
     * DownloaderActivity can receive it as an Intent extra.
     */
    public static class ExpansionFile implements Parcelable
    {
        public final int version;
        public final long size;
        
        public ExpansionFile(int version, long size)
        {
            this.version = version;
            this.size    = size;
        }
        
        public static final Parcelable.Creator<ExpansionFile> CREATOR = new Parcelable.Creator<ExpansionFile>()
        {
            @Override
            public ExpansionFile createFromParcel(Parcel in)
            {
            	return new ExpansionFile(in);
            }
    
            @Override
            public ExpansionFile[] newArray(int size)
            {
                return new ExpansionFile[size];
            }
        };
        
        /**
         * Reads the fields in the same order writeToParcel writes them, int then long; changing
         * one order without the other corrupts both values.
         */
        private ExpansionFile(Parcel in)
        {
            this.version = in.readInt();
            this.size    = in.readLong();
        }
    
        @Override
        public int describeContents()
        {
            return 0;
        }
    
        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            out.writeInt(version);
            out.writeLong(size);
        }
    }

    private Downloader()
    {
    }

    public static void setPublicKey(final String publicKey)
    {
        base64EncodedPublicKey = publicKey;
    }

    public static void setSalt(final byte[] data)
    {
        salt = data;
    }

    /**
     * Returns true only when a main file is given, a file of that version and exact size exists,
     * and either no patch is given or the patch also matches; a null mainFile gives false even if
     * patchFile is set.
     */
    public static boolean expansionFilesDelivered(Context context, ExpansionFile mainFile, ExpansionFile patchFile)
    {
        if(mainFile != null)
        {
            String mainFilename = Helpers.getExpansionAPKFileName(context, true, mainFile.version);
            Log.d("Downloader", "mainFilename = " + mainFilename);
            if(Helpers.doesFileExist(context, mainFilename, mainFile.size, false))
            {
                if(patchFile != null)
                {
                    String patchFilename = Helpers.getExpansionAPKFileName(context, false, patchFile.version);
                    return Helpers.doesFileExist(context, patchFilename, patchFile.size, false);
                }
                else
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Example: mainVersion 3 with package p looks for <external
     * storage>/Android/obb/p/main.3.p.obb. The result lists main before patch and is empty when
     * storage is not mounted, the folder is absent, or both versions are zero or below.
     */
    public static String[] getExpansionFiles(Context context, int mainVersion, int patchVersion)
    {       
        final Vector<String> expansions = new Vector<String>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            String packageName = context.getPackageName();
            String path = Environment.getExternalStorageDirectory().toString();
 
            File expDir = new File(path + "/Android/obb/" + packageName);
            if (expDir.exists())
            {
                if (mainVersion > 0)
                {
                    String strMainPath = expDir + File.separator + "main." + mainVersion + "." + packageName + ".obb";
                    if(new File(strMainPath).isFile())
                    {
                        expansions.add(strMainPath);
                    }
                }
                
                if (patchVersion > 0)
                {
                    String strPatchPath = expDir + File.separator + "patch." + patchVersion + "." + packageName + ".obb";
                    if(new File(strPatchPath).isFile())
                    {
                        expansions.add(strPatchPath);
                    }
                }
            }
        }
        
        return expansions.toArray(new String[expansions.size()]);
    }
    
    /**
     * This is the download service the library runs. It returns the static key and salt, so
     * getPublicKey yields null until setPublicKey has been called in this process.
     */
    public static class Service extends DownloaderService
    {
        @Override
        public String getPublicKey()
        {
            return Downloader.base64EncodedPublicKey;
        }
    
        @Override
        public byte[] getSALT()
        {
            return Downloader.salt;
        }
    
        @Override
        public String getAlarmReceiverClassName()
        {
            // Tells the library which receiver class its alarms should target.
            return AlarmReciever.class.getName();
        }
    }
    
    public static class AlarmReciever extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try 
            {
                // Restarts the download service if the library decides a download is still needed;
                // a missing package only prints a stack trace.
                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, Service.class);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * setSalt replaces this whole array, and Service.getSALT returns whichever array is current.
     */
    private static byte[] salt = new byte[]
    {
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0,
        0, 0, 0, 0, 0,
        0, 0, 0, 0
    };

    private static String base64EncodedPublicKey;
}
