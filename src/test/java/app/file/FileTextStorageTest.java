package app.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTextStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsDetectedEncodingWhenWritingBack() throws Exception {
        File file = folder.newFile("utf16.txt");
        Files.write(file.toPath(), "\uFEFFhello wörld".getBytes(StandardCharsets.UTF_16LE));
        FileTextStorage storage = new FileTextStorage(file.getPath());

        String text = storage.read();
        assertEquals("\uFEFFhello wörld", text);
        storage.write(text + "!");

        assertArrayEquals("\uFEFFhello wörld!".getBytes(StandardCharsets.UTF_16LE), Files.readAllBytes(file.toPath()));
    }
}
