/*
 * Checks the five UploadApi upload calls and the token call against the backend that
 * TestSupport.signIn returns. part() writes seeded random bytes to a temp file, records them in
 * sent and records that file's progress reports in progress at the same index. run() executes a
 * call off the main thread, then idles the main looper so the progress callbacks have run. The
 * test walks the answers in call order with one running index, so parts must be made in the same
 * order the backend lists them.
 */
package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.TestSupport;
import backend.StubBackend;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    final List<byte[]> sent = new ArrayList<>();
    final List<List<Integer>> progress = new ArrayList<>();

    /**
     * The nth part (counting from 0) has 9000 + n bytes from a Random seeded with n, so the third
     * part has 9002 bytes; each file is distinct and the same on every run.
     */
    MultipartBody.Part part(String name) throws Exception {
        byte[] bytes = new byte[9000 + sent.size()];
        new Random(sent.size()).nextBytes(bytes);
        File file = File.createTempFile("upload", ".jpg");
        Files.write(file.toPath(), bytes);
        List<Integer> percentages = new ArrayList<>();
        // Java evaluates arguments left to right, so in one call photo1 gets a lower index than
        // photo2.
        sent.add(bytes);
        progress.add(percentages);
        return MultipartBody.Part.createFormData(name, file.getName(), new ProgressRequestBody(file, "image", percentage -> {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            percentages.add(percentage);
        }));
    }

    static JsonObject run(Call<JsonObject> call) throws Exception {
        Future<JsonObject> answer = Executors.newSingleThreadExecutor().submit((Callable<JsonObject>) () -> call.execute().body());
        TestSupport.waitUntil(answer::isDone);
        // Runs the callbacks posted to the main looper during the call, so the progress lists are
        // complete before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return answer.get();
    }

    @Test
    public void eachUploadSendsItsFilesWithProgressAndTheTokenCallAnswersAToken() throws Exception {
        StubBackend backend = TestSupport.signIn("TM1001");
        UploadApi api = ApiClient.getClient().create(UploadApi.class);
        Map<String, RequestBody> member = Collections.singletonMap("matri_id", RequestBody.create(MediaType.parse("text/plain"), "TM1001"));
        List<JsonObject> answers = new ArrayList<>();
        answers.add(run(api.upload(part("photo1"), part("photo2"), member)));
        answers.add(run(api.upload_gallery(part("photo1"), member)));
        answers.add(run(api.upload_horo(part("horoscope"), member)));
        answers.add(run(api.upload_id_proof(part("id_proof"), member)));
        answers.add(run(api.upload_profile_pic(part("photo1"), part("photo2"), member)));

        // Running index into sent and progress: the five calls send 2, 1, 1, 1 and 2 files, so it
        // ends at 7.
        int file = 0;
        for (JsonObject answer : answers) {
            JsonArray files = answer.getAsJsonArray("files");
            assertEquals("success", answer.get("status").getAsString());
            assertEquals(files.size() + " file(s) uploaded.", answer.get("errmessage").getAsString());
            for (int i = 0; i < files.size(); i++, file++) {
                assertArrayEquals(sent.get(file), backend.uploads.get(files.get(i).getAsString()));
                List<Integer> percentages = progress.get(file);
                // Each file must report progress exactly five times, each report higher than the
                // last; a repeated or falling value fails.
                assertEquals(5, percentages.size());
                for (int p = 1; p < percentages.size(); p++)
                    assertTrue(percentages.get(p) > percentages.get(p - 1));
            }
        }
        assertEquals(sent.size(), file);

        JsonObject token = run(api.get_token(Collections.singletonMap("matri_id", "TM1001")));
        assertEquals(backend.tokens.get("TM1001"), token.get("token").getAsString());
    }
}
