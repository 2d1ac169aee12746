package obnotor.engine;

import obnotor.util.DataReader;

import java.io.IOException;

/**
 * Compiled trie lexicon.
 * Implemented as an usual TLex that deals in indexes instead of pointers.
 * 
 * Each node holds a count, its child chars and a list of child links.
 * A child link either points backward to a node, refers to a shared
 * suffix node, or carries the flags of a leaf directly.
 */
public class CompiledTLex extends TLex {

    /**
     * Creates a compiled lex for the given location.
     */
    public CompiledTLex(Object location) {
        super(location);
    }
    
    
    /**
     * Sets the data reader of this lex and reads its header.
     * Returns null if no reader is given.
     */
    public CompiledTLex setReader(DataReader rdr)
        throws IOException, SpellException {
            
        reader_ = rdr; 
        if (reader_ == null) {
            return null;
        }
        
        // Verify magic number.
        for (int i = 0; i < MAGIC.length; ++i) {
            if (rdr.getByte() != MAGIC[i]) {
                throw new SpellException("bad magic number");
            }
        }
        byte major = rdr.getByte();
        byte minor = rdr.getByte();
        if (major * 100 + minor > 100 * MAJOR_VERSION + MINOR_VERSION) {
            throw new SpellException("version " + major + "." + minor
                + " not supported");
        }
        int headerIndex = rdr.getInt();
        compoundMin_ = rdr.getInt();
        
        load(headerIndex);
        return this;
    }

 
    static final byte[] MAGIC = { (byte)0xa0, 65, 90, 'c', 'h', 'e', 'c', 'k' };
    static final byte MAJOR_VERSION = 1;
    static final byte MINOR_VERSION = 3;
    /**
     * Size of the file header.
     */
    static final int HEADER_SIZE = 256;

    

    int getCompoundMin() {
        return compoundMin_;
    }
    int compoundMin_ = 0;
    
    
    int step(int node, byte letter) {
        if (node <= 0) {
            throw new RuntimeException("bad node " + node);
        }
        ++stepCnt_;
        reader_.seek(node);
        byte cnt = reader_.getByte();
        int idx = reader_.sortedArrayFind(letter, cnt);
        if (idx < 0) return -1; // (node positive)
        int ptrSize = (reader_.getByte() & 3) + 1;
        reader_.skip(idx * ptrSize);
        int ptr = reader_.getInt(ptrSize);
        
        if ((ptr & FAKE_CHILD) == 0) {
            return node - (ptr >> 1);
        }
        if ((ptr & SHARED_CHILD) != 0) {
            return sharedSuffixes_[ptr >> 2];
        }
        // Leaf link: flags are stored in the link itself.
        curNodeFlags_ = ptr >> 2;
        return 0;
    }
    static final int FAKE_CHILD = 1;
    static final int SHARED_CHILD = 2; 
    int curNodeFlags_;

    

    int getFlags(int node) {
        if (node < 0) {
            return -1;
        }
        if (node > 0) {
            reader_.seek(node);
            byte cnt = reader_.getByte();
            if (cnt > 0) {
                reader_.skip(cnt); // chrs
            }
            int flags = reader_.getByte() >> 2;
            return actualWord(flags) ? flags : -1;
        }
        return actualWord(curNodeFlags_)
            ? curNodeFlags_ : -1;
    }
    

    /**
     * Creates a node enum
     *
     * @param node index of node whose childs must be enumerated.
     */
    TLex.KEnum newKEnum(int node) {
        return new KEnum(node);
    }

    /**
     * Enumerates the children of a compiled node.
     */
    class KEnum implements TLex.KEnum {

        public KEnum(int node) {
            DataReader rdr = CompiledTLex.this.reader_;
            node_ = node;
            rdr.seek(node);
            kidCnt_ = reader_.getByte();
            chars_ = reader_.getBytes(kidCnt_);
            int kidSize = (reader_.getByte() & 3) + 1;
            kids_ = reader_.getIntArray(kidCnt_, kidSize);
            kidPtr_ = -1;
        }

        public boolean next()
        {
            return ++kidPtr_ < kidCnt_;
        }
        
        public int getCurrentNode()
        {
            int kid = kids_[kidPtr_];
            if ((kid & 1) == 0) {
                return (node_ - (kid >> 1));
            }
            if ((kid & SHARED_CHILD) != 0) {
                return sharedSuffixes_[kid >> 2];
            }
            curNodeFlags_ = kid >> 2;
            return 0;
        }
        
        public byte getCurrentChar()
        {
            return chars_[kidPtr_];
        }
        
        int node_;
        int kidCnt_;
        int kidPtr_;
        byte chars_[];
        int kids_[];
    }


    /*
     * Secondary initialization of compiled struct.
     * Reads the root node, the rules and the shared suffix table.
     */
    void load(int headerIndex) throws IOException, SpellException {
        reader_.seek(headerIndex);
        rootNode_ = reader_.getInt();
        int lexOffset = reader_.getInt();
        int referredOffset = reader_.getInt();
        
        reader_.seek(lexOffset);
        super.load(reader_);
        
        reader_.seek(referredOffset);
        int cnt = reader_.getInt();
        sharedSuffixes_ = new int[cnt];
        for (int i = 0; i < cnt; ++i) {
            sharedSuffixes_[i] = reader_.getInt(4);
        }
    }
    
    DataReader reader_;
    int[] sharedSuffixes_;
}
