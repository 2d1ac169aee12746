/*
 * Checks that SearchRequestSerializer turns a search request into XML and back without loss, and
 * that it refuses XML that lacks the parts it requires. The round trip builds a request with a
 * user, a plain condition that fills every kind of field, and an advanced operand holding a nested
 * condition. The read request is then compared field by field and by writing it out again.
 */
package com.landarel.search;

import static org.junit.Assert.*;

import com.landarel.entity.IUser;
import com.landarel.entity.User;

import org.jdom.JDOMException;
import org.junit.Test;

public class SearchRequestSerializerTest {

    @Test
    public void searchRequestIsWrittenAndReadBack() throws Exception {
        User admin = new User();
        admin.setLogin("admin");

        OperandCondition condition = new OperandCondition();
        condition.setTagName("task");
        condition.setUri("http://example.org/ProjectManagement");
        condition.getTagPath().add("project");
        condition.getAttributes().put("status", "open");
        condition.setKeywords("urgent report");
        condition.getDateList().add(DateOperand.createPeriodsAgoOperand(DateOperand.DAYS_AGO, 3));

        AdvancedOperand advanced = new AdvancedOperand();
        advanced.setTagName("note");
        OperandCondition inner = new OperandCondition();
        inner.setTagName("title");
        inner.setKeywords("news");
        inner.setAnyAttributes(false);
        advanced.getOperandList().add(inner);

        SearchRequest request = new SearchRequest();
        request.setName("Urgent tasks");
        request.setResultType(2);
        request.getUserList().add(admin);
        request.getOperandList().add(condition);
        request.getOperandList().add(advanced);

        String xml = SearchRequestSerializer.convert(request);
        // The reader resolves the users named in the XML against this array, which is why the very
        // same admin object comes back.
        SearchRequest read = SearchRequestSerializer.convert(xml, new IUser[] { admin });

        assertEquals("Urgent tasks", read.getName());
        assertEquals(2, read.getResultType());
        assertSame(admin, read.getUserList().get(0));
        assertEquals(condition, read.getOperandList().get(0));
        AdvancedOperand readAdvanced = (AdvancedOperand) read.getOperandList().get(1);
        assertEquals("note", readAdvanced.getTagName());
        assertEquals(advanced.getOperandList(), readAdvanced.getOperandList());
        // Writing the read request must give the identical string, so any field that reading lost
        // or changed shows up here.
        assertEquals(xml, SearchRequestSerializer.convert(read));
    }

    @Test
    public void malformedRequestsAreRefused() throws Exception {
        // Each case breaks one rule: the wrong root tag, no name, no operand list, and an unknown
        // tag inside the operand list.
        String[] bad = {
            "<other><name>x</name><operandList/></other>",
            "<searchRequest><operandList/></searchRequest>",
            "<searchRequest><name>x</name></searchRequest>",
            "<searchRequest><name>x</name><operandList><bogus/></operandList></searchRequest>",
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                SearchRequestSerializer.convert(bad[i], new IUser[0]);
                fail("accepted: " + bad[i]);
            } catch (JDOMException expected) {
            }
        }
    }
}
