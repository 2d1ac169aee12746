/*
 * Writes server exceptions with plain Java serialisation and reads them back through a stream that
 * refuses Hibernate and entity classes, then checks what arrives. A coded security exception must
 * keep its code and its text parameters. A Hibernate cause must be gone, though its text survives
 * in the message.
 */
package com.landarel.exception;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landarel.entity.Document;
import com.landarel.entity.User;
import com.landarel.entity.permission.ReadEntityPermission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;

import net.sf.hibernate.HibernateException;

import org.junit.Test;

/**
 * Server exceptions cross RMI to the client and the portal: their code and parameters arrive,
 * while neither the entities nor a Hibernate cause travel with them.
 */
public class CommonServerExceptionTest {

	private static byte[] write(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		// Closing flushes the stream's buffered block data, so the bytes are complete before they
		// are taken.
		out.close();
		return bytes.toByteArray();
	}

	/** Reads like the portal, which has no Hibernate (nor the entity classes here). */
	private static Object read(byte[] bytes) throws Exception {
		return new ObjectInputStream(new ByteArrayInputStream(bytes)) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Any class under these packages fails to resolve, so the read succeeds only if no
				// such object is in the serialised graph.
				if (desc.getName().startsWith("net.sf.") || desc.getName().startsWith("com.landarel.entity."))
					throw new ClassNotFoundException(desc.getName());
				return super.resolveClass(desc);
			}
		}.readObject();
	}

	@Test
	public void codedExceptionArrivesWithItsCodeAndTextParameters() throws Exception {
		User user = new User();
		user.setLogin("bob");
		Document document = new Document();
		document.setName("plan");
		// The user, document and permission class are all refused on reading, so only the login,
		// the name and the class's simple name may travel as parameters.
		ServerException ex = (ServerException) read(write(
				ServerSecurityException.createNotPermitted(user, document, ReadEntityPermission.class)));
		assertTrue(ex instanceof ServerSecurityException);
		assertEquals("notPermitted", ex.getErrorCode());
		assertArrayEquals(new Object[] { "bob", "plan", "ReadEntityPermission" }, ex.getParameters());
	}

	@Test
	public void hibernateCauseStaysInTheServer() throws Exception {
		ServerException sent = new ServerException("DB error: ", new HibernateException("lost connection"));
		assertTrue(sent.getCause() instanceof HibernateException);
		ServerException ex = (ServerException) read(write(sent));
		// The cause is dropped in transit, while the message keeps both the prefix and the cause's
		// text; an uncoded exception has no error code.
		assertNull(ex.getCause());
		assertTrue(ex.getMessage().startsWith("DB error: "));
		assertTrue(ex.getMessage().contains("lost connection"));
		assertNull(ex.getErrorCode());
	}
}
