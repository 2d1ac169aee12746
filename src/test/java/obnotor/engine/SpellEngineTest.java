/*
 * Compiles small word lists into dictionaries with CompiledTLexBuilder, registers each one with a
 * DictionaryManager, and checks single words, suggestions and running text through SpellChecker.
 * The checker helper does those steps for any word list and any extra builder options. Later tests
 * use it for hyphenated prefixes and for a personal dictionary file that several checkers share.
 */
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
        // The builder is run as if from its command line; a non-empty output file is the only
        // check that it wrote something.
        CompiledTLexBuilder.main(new String[] { "-o", cdi.getPath(), words.getPath() });
        assertTrue(cdi.length() > 0);

        DictionaryManager dm = new DictionaryManager(tmp.getRoot().getPath());
        dm.defineDictionary("en/test", cdi.toURI().toURL());
        SpellChecker checker = new SpellChecker(dm);
        checker.selectDictionary("en/test");

        assertEquals(SpellChecker.ERR_NONE, checker.checkWord("document"));
        assertEquals(SpellChecker.ERR_UNKNOWN_WORD, checker.checkWord("documnet"));
        // documnet is document with the e and n swapped, so document should be among its
        // suggestions.
        assertTrue(Arrays.asList(checker.getSuggestions("documnet").toArray()).contains("document"));

        checker.setInput("the schema serever");
        // checkNext scans the input in order, passes the known words the and schema, and stops at
        // serever, which getWord then returns.
        assertEquals(SpellChecker.ERR_UNKNOWN_WORD, checker.checkNext());
        assertEquals("serever", checker.getWord());
    }

    /** A checker on a dictionary compiled from the given words, with the builder's other options. */
    private SpellChecker checker(String words, String personalPath, String... options) throws Exception {
        File list = tmp.newFile();
        try (FileWriter w = new FileWriter(list)) {
            w.write(words);
        }
        File cdi = new File(tmp.getRoot(), list.getName() + ".cdi");
        // The array has three slots beyond the options: -o and the output path come first, and the
        // list path comes last.
        String[] args = new String[options.length + 3];
        args[0] = "-o";
        args[1] = cdi.getPath();
        System.arraycopy(options, 0, args, 2, options.length);
        args[args.length - 1] = list.getPath();
        CompiledTLexBuilder.main(args);
        DictionaryManager dm = new DictionaryManager(tmp.getRoot().getPath());
        dm.defineDictionary("en/test", cdi.toURI().toURL());
        SpellChecker checker = new SpellChecker(dm);
        checker.setPersonalDictionaryPath(personalPath);
        checker.selectDictionary("en/test");
        return checker;
    }

    @Test
    public void aWordAfterAHyphenedPrefixIsSuggestedWithOneHyphen() throws Exception {
        File prefixes = tmp.newFile("prefixes.txt");
        try (FileWriter w = new FileWriter(prefixes)) {
            w.write("ex-\n");
        }
        SpellChecker checker = checker("partner\nwife\n", null, "-prefixes", prefixes.getPath());
        String suggestions = Arrays.asList(checker.getSuggestions("ex-partnr").toArray()).toString();
        // The prefix in the file already ends in a hyphen, so a suggestion that added a hyphen of
        // its own would read ex--; the test wants ex-partner with no doubled hyphen.
        assertTrue(suggestions, suggestions.contains("ex-partner") && !suggestions.contains("ex--"));
    }

    @Test
    public void personalDictionaryKeepsWordsSavedElsewhereAndForgetsRemovedOnes() throws Exception {
        // Every checker in this test gets this same path, so they all share one personal
        // dictionary file.
        String path = new File(tmp.getRoot(), "%L%.tdi").getPath();
        SpellChecker first = checker("the\nnotes\n", path);
        SpellChecker second = checker("the\nnotes\n", path);
        first.learnWord("xyzzy", SpellChecker.PERSONAL_DICT);
        first.savePersonalDictionaries();
        // second saves after first without having learnt xyzzy; third must still know the word, so
        // saving has to keep words that another checker wrote.
        second.savePersonalDictionaries();
        SpellChecker third = checker("the\nnotes\n", path);
        assertEquals(SpellChecker.ERR_NONE, third.checkWord("xyzzy"));

        // Removal goes through the editable personal dictionary: select it, then pass changeWord
        // an EditableWord marked REMOVE.
        third.manageEditableDictionary(SpellChecker.PERSONAL_DICT, SpellChecker.SELECT);
        EditableWord removed = new EditableWord();
        removed.word = "xyzzy";
        removed.type = EditableWord.REMOVE;
        third.changeWord(removed);
        third.savePersonalDictionaries();
        // A fresh checker on the same path shows that the removal reached the file.
        assertEquals(SpellChecker.ERR_UNKNOWN_WORD, checker("the\nnotes\n", path).checkWord("xyzzy"));
    }
}
