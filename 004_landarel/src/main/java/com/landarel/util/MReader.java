/*
 * Readers that can hand back a fresh reader over their source.
 */
package com.landarel.util;

import java.io.IOException;

/**
 * M-reader.
 */
public interface MReader
{
	public MReader resetM() throws IOException;
}
