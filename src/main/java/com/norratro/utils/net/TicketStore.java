package com.norratro.utils.net;

import android.os.Environment;
import android.util.Base64;

import com.norratro.config.ServerUrls;
import com.norratro.utils.AesCipher;
import com.norratro.utils.Base64Decoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Keeps encrypted ticket files in a directory on external storage, with a second directory as a
 * fallback for reads.
 */
public final class TicketStore {
    public final String dirName = "ticketdata";
    public String baseDir = "/";
    /**
     * Starts as <external storage>/RuntimeApps/ticketdata; the constructor may add a host suffix
     * to it.
     */
    public String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ("RuntimeApps" + File.separator + this.dirName);

    public TicketStore(String baseDir) {
        this.baseDir = baseDir;
        try {
            // When RequestQuery.isOriginalMarketUrl() is false, the first dot-separated label of market
            // URL 0 is appended, so "a.b.c" gives "ticketdata_a". The indexOf check stops the
            // label being added twice when dataDir already holds it.
            if (!RequestQuery.isOriginalMarketUrl()) {
                String[] hosts = ServerUrls.getInstance().getMarketUrl(0).split("\\.");
                if (hosts.length > 0 && this.dataDir.indexOf(hosts[0]) == -1) {
                    this.dataDir += "_" + hosts[0];
                }
            }
        } catch (Exception e) {
        }
        // Creates the directory up front so that writeEncrypted can open files inside it.
        if (!new File(this.dataDir).isDirectory()) {
            new File(this.dataDir).mkdirs();
        }
    }

    public static String buildSecret() {
        return ((("" + "PLAC") + "EHOL") + "DERK") + "EY01";
    }

    /**
     * Writes AES output, Base64-encoded as readEncrypted expects, and replaces any existing file.
     * It returns 0 when the file is written and -1 when the write fails.
     */
    public final int writeEncrypted(String filename, String data, String password) {
        try {
            byte[] cdata = AesCipher.encrypt(data.getBytes(), password.getBytes());
            byte[] encoded = Base64.encode(cdata, Base64.NO_WRAP);
            File file = new File(this.dataDir, filename);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(encoded);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * Reads a file from dataDir and decodes it as Base64 before AES decryption. If that fails and
     * tryBaseDir is true, it tries the same file name under baseDir. It returns "" when neither
     * read works.
     */
    public final String readEncrypted(String filename, String password, boolean tryBaseDir) {
        String str;
        try {
            File file = new File(this.dataDir, filename);
            FileInputStream fis = new FileInputStream(file);
            // Only the first 4096 bytes are read. Any unused part of the buffer stays zero and is
            // still passed to the decoder.
            byte[] data = new byte[4096];
            fis.read(data);
            fis.close();
            byte[] bytes = new Base64Decoder().decode(new String(data, "UTF-8"));
            byte[] cdata = AesCipher.decrypt(bytes, password.getBytes());
            str = new String(cdata, "UTF-8");
        } catch (Exception e) {
            if (tryBaseDir) {
                try {
                    File file = new File(this.baseDir, filename);
                    FileInputStream fis2 = new FileInputStream(file);
                    byte[] data2 = new byte[4096];
                    fis2.read(data2);
                    fis2.close();
                    byte[] bytes2 = new Base64Decoder().decode(new String(data2, "UTF-8"));
                    byte[] cdata2 = AesCipher.decrypt(bytes2, password.getBytes());
                    return new String(cdata2, "UTF-8");
                } catch (Exception e2) {
                }
            }
            str = "";
        }
        return str;
    }
}
