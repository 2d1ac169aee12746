package obnotor.util;

/**
 *  CLOptions.java
 *  a utility to process complex command line arguments
 */

public class CLOptions {
    String[] args;
    int argp;
    String lastArg;
    String usage;

    public CLOptions(String[] argv, String r) {
	args = argv;
	argp = 0;
	usage = r;
    }

    /*
     * traverses the arguments left-to-right.
     * returns true for each option found, advancing argp as necessary.
     * when no option is found, returns false without advancing argp
     * thus the loop
     *
     *  while (xp.more()) { if (!xp.withoutArg("-v") && !xp.withArg("-o") ) { System.out.println(xp.next()); } }
     */

    public boolean more() {
	return argp < args.length;
    }

    // get the next argument

    public String next() {
	if (argp >= args.length) usage();
	return args[argp++];
    }

    // without an argument which is presumed to be an option returns true if the argument matches

    public boolean withoutArg(String opt) {
	if (argp < args.length && args[argp].equals(opt)) { argp++; return true; }
	return false;
    }

    // with an argument following an option indicated by the first parametter

    public boolean withArg(String opt) {
	if (argp < args.length && args[argp].equals(opt)) { 
	    if (++argp >= args.length) { System.err.println("*** option "+opt+" requires an argument"); usage(); }
	    lastArg = args[argp++]; return true;
	}
	return false;
    }

    // sticky arguments are not supported; always returns false

    public boolean stickyArg(String opt) {
	return false;
    }

    // returns the string argument
    
    public String getArg() {
	return lastArg;
    }

    public int getIntArg() {
	return Integer.parseInt(lastArg);
    }

    // prints usage and exits

    public void usage() {
	System.err.print("usage: ");
	if (usage != null) {
	    System.err.println(usage);
	}
	else {
	    System.err.println("?");
	}
	System.exit(1);
    }

}
