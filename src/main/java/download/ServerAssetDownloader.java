package download;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the game's updated assets from its server into the cache folder (cacheRoot/sub), where
 * AssetFiles and the map loaders look first. The server's "index.txt" gives the signature of the
 * current asset set on its first line and one file path per line after it. When the signature is
 * the one already cached, nothing is fetched and the listener hears onCached; otherwise every
 * file is fetched and the listener hears onCompleted with the new signature. The files are fetched
 * into a folder beside the cache (its name + ".part"), and only the complete set is put in place
 * of the cache, before the listener hears, so the game never reads a half-fetched set. A failed
 * fetch only logs and leaves the cache as it was. The work runs on its own thread; the listener
 * is called on the render thread.
 */
public class ServerAssetDownloader {

    public interface DownloadListener {
        void onCompleted(String signature);

        void onCached();
    }

    private final String baseUrl;
    private final File cacheDir;
    private final File partDir;
    private String signature = "";
    private DownloadListener listener;

    public ServerAssetDownloader(String baseUrl, String cacheRoot, String sub) {
        this.baseUrl = baseUrl;
        this.cacheDir = new File(cacheRoot, sub);
        this.partDir = new File(cacheDir.getPath() + ".part");
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::download, "ServerAssetDownloader").start();
    }

    private void download() {
        try {
            List<String> index = readLines(baseUrl + "index.txt");
            if (index.isEmpty()) {
                Gdx.app.log("ServerAssetDownloader", "empty index");
                return;
            }
            final String serverSignature = index.get(0).trim();
            if (serverSignature.equals(signature) && cacheDir.isDirectory()) {
                notifyListener(null);
                return;
            }
            deleteTree(partDir);
            partDir.mkdirs();
            for (String path : index.subList(1, index.size())) {
                path = path.trim();
                if (!path.isEmpty()) {
                    fetch(path);
                }
            }
            File oldDir = new File(cacheDir.getPath() + ".old");
            deleteTree(oldDir);
            cacheDir.renameTo(oldDir);
            if (!partDir.renameTo(cacheDir)) {
                throw new IOException("could not put " + partDir + " in place");
            }
            deleteTree(oldDir);
            notifyListener(serverSignature);
        } catch (IOException e) {
            Gdx.app.log("ServerAssetDownloader", "download failed : " + e.getMessage());
        }
    }

    private void notifyListener(final String newSignature) {
        if (listener == null) {
            return;
        }
        Gdx.app.postRunnable(() -> {
            if (newSignature == null) {
                listener.onCached();
            } else {
                listener.onCompleted(newSignature);
            }
        });
    }

    private List<String> readLines(String url) throws IOException {
        List<String> lines = new ArrayList<>();
        try (InputStream in = open(url);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    private void fetch(String path) throws IOException {
        File target = new File(partDir, path);
        target.getParentFile().mkdirs();
        try (InputStream in = open(baseUrl + path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private static InputStream open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }
}
