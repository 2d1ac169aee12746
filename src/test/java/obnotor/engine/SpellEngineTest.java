package obnotor.engine;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpellEngineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void compiledWordListFindsMisspeltWordAndSuggestsTheRightOne() throws Exception {
        File words = tmp.newFile("words.txt");
        try (FileWriter w = new FileWriter(words)) {
            w.write("# small list\nthe\ndocument\nschema\nserver\nresearch\nnotes\n");
        }
        File cdi = new File(tmp.getRoot(), "en.cdi");
        CompiledTLexBuilder.main(new String[] { "-o", cdi.getPath(), words.getPath() });
        assertTrue(cdi.length() > 0);

        DictionaryManager dm = new DictionaryManager(tmp.getRoot().getPath());
        dm.defineDictionary("en/test", cdi.toURI().toURL());
        SpellChecker checker = new SpellChecker(dm);
        checker.selectDictionary("en/test");

        assertEquals(SpellChecker.ERR_NONE, checker.checkWord("document"));
        assertEquals(SpellChecker.ERR_UNKNOWN_WORD, checker.checkWord("documnet"));
        assertTrue(Arrays.asList(checker.getSuggestions("documnet").toArray()).contains("document"));

        checker.setInput("the schema serever");
        assertEquals(SpellChecker.ERR_UNKNOWN_WORD, checker.checkNext());
        assertEquals("serever", checker.getWord());
    }
}
