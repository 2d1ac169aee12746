/*
 * Measures how long searches take against a document saved for the test user. clear() saves one
 * XML test document into the user's home directory and records a timestamp one minute earlier.
 * start() later uses that timestamp as a date bound. start() looks up a schema by its URI and
 * builds a series of SearchCondition objects: element id, schema path, attribute values, dates,
 * advanced sub-conditions, free text and combinations of these. Each condition goes to doSearch,
 * which runs it five times and prints each duration and the average.
 */
package com.landarel.server.measure;

import com.landarel.entity.Document;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaElement;
import com.landarel.exception.ServerException;
import com.landarel.search.SimpleSearchCondition;
import com.landarel.server.db.Sessions;
import com.landarel.server.services.DocumentService;
import com.landarel.server.services.search.SearchCondition;
import com.landarel.server.services.search.SearchWorker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class SearchMeasuringWorker extends MeasureWorkerBase {
  
  /**
   * Set in clear() to one minute before the test document is saved. start() passes it as the first
   * bound of setDates, so it is still null if clear() has not run.
   */
  private Date beforeSaveDate;
  
  public static void main(String[] args) throws Exception {
    SearchMeasuringWorker searchMeasuringWorker = new SearchMeasuringWorker();
    searchMeasuringWorker.start();
  }
  
  public SearchMeasuringWorker() throws Exception {
    super();
  }
  
  protected void clear() throws Exception {
    super.clear();
    // 60 * 1000 ms puts the timestamp one minute back, and it is taken before the save below.
    beforeSaveDate = new Date(System.currentTimeMillis() - 60 * 1000);
    String fileName = "search1.xml";
    String xml = LoadTestDataWorker.getXML(fileName);
    
    Document doc = new Document();    
    // Combines the login and the source file name, e.g. login u1 gives "measure test
    // doc-u1-search1.xml".
    String docName = "measure test doc-" + person.getLogin() + "-" + fileName;
    doc.setName(docName);
    System.out.println("creating doc: " + docName);
    DocumentService documentService = new DocumentService();
    doc.setParentDir(person.getHomeDir());
    documentService.saveXMLDocument(doc, xml, person);
  }
  
  /**
   * Each of the five runs creates a fresh SearchWorker logged in as person, so the timed span
   * includes creating the worker and building the XML result. Deltas are summed in milliseconds,
   * and the average is computed only on the last pass, divided by the count and by 1000. For
   * example, runs totalling 1500 ms give 1500 / 5 / 1000 = 0.3 sec.
   */
  private void doSearch(SearchCondition condition, String descript) throws ServerException{
    System.out.println(" search " + descript + "...");
    double avrSearch;
    double sumSearch = 0;
    int iterationsCount = 5;
    for (int i = 0; i < iterationsCount; i++) {
      long start = System.currentTimeMillis();
      SearchWorker searchWorker = new SearchWorker();
      searchWorker.setLoggedUser(person);
      String result = searchWorker.getXMLSearchResult(new SearchCondition[] { condition });
      long delta = System.currentTimeMillis() - start;
      LoadTestDataWorker.printDelta(start, "search " + descript + " ");
      System.out.println("search result length: " + result.length());
      sumSearch +=delta;
      if (i == iterationsCount - 1) {
        avrSearch = (sumSearch / iterationsCount) / 1000;
        System.out.println("****   avrSearch " + descript + " = " + avrSearch + " sec.");
      }
    }
  }

  /**
   * Each search below uses a new SearchCondition except the last one. That last search adds text
   * to the complex condition used just before it, so the two timings differ only by the text
   * criterion.
   */
  private void start() throws ServerException, HibernateException {
    Session ses = Sessions.openSession();
        
    List list = ses.find("from Schema as schema where schema.uri=?", "http://www.institute.example/ResearchNotes", Hibernate.STRING);       
    // get(0) requires the schema to exist; an empty result throws IndexOutOfBoundsException here.
    Schema schema = (Schema)list.get(0);
    Long schemaElementId = schema.getElementByCodeName("note").getId();
    SearchCondition searchCondition = new SearchCondition();
    
    searchCondition.setSchemaElementId(schemaElementId);
    doSearch(searchCondition, "by schemaId (small)");
        
    // Lists element ids from the outer researchNotes element down to note; the same list is reused
    // for the complex search further down.
    List path = new ArrayList();
    schemaElementId = schema.getElementByCodeName("researchNotes").getId();
    path.add(schemaElementId);
    schemaElementId = schema.getElementByCodeName("note").getId();
    path.add(schemaElementId);
    
    searchCondition = new SearchCondition();
    
    searchCondition.setSchemaPath(path);
    doSearch(searchCondition, "by path (small)");
    // ---------attributes -------------------
    searchCondition = new SearchCondition();
    
    // schemaElementId still holds the note id from the path step above.
    searchCondition.setSchemaElementId(schemaElementId);
    SchemaElement element = schema.getElementByCodeName("note");
    schemaElementId = element.getId();
    Long possId = element.getAttributeByCodeName("category").getPossibleAttributeValueByText("experiment").getId();
    searchCondition.addAttributeValue(possId);
    possId = element.getAttributeByCodeName("date").getPossibleAttributeValueByText("").getId();
    searchCondition.addAttributeValue(possId);
    possId = element.getAttributeByCodeName("author").getPossibleAttributeValueByText("").getId();
    // Unlike the two values above, this attribute value is added together with the text "measure".
    searchCondition.addAttributeValue(possId, "measure");
    doSearch(searchCondition, "by attributes (small)");
    
    searchCondition = new SearchCondition();
    
    // A date-only condition, with beforeSaveDate as the first bound and null as the second.
    searchCondition.setDates(beforeSaveDate, null);
    doSearch(searchCondition, "by text (small)");
    
    
    Long taskId = schema.getElementByCodeName("note").getId();
    
    searchCondition = new SearchCondition();
    
    searchCondition.setSchemaElementId(schemaElementId);
    // Two advanced sub-conditions are attached: one with the path from note to text, and one with
    // the researchNotes element id.
    SimpleSearchCondition advCondition = new SimpleSearchCondition();
    Long referenceId = schema.getElementByCodeName("text").getId();
    List advancedPath = new ArrayList();
    advancedPath.add(taskId);
    advancedPath.add(referenceId);
    advCondition.setSchemaPath(advancedPath);
    searchCondition.addAdvancedCondition(advCondition);
    advCondition = new SimpleSearchCondition();
    Long experimentId = schema.getElementByCodeName("researchNotes").getId();
    advCondition.setSchemaElementId(experimentId);
    searchCondition.addAdvancedCondition(advCondition);
    doSearch(searchCondition, "by schemaId with advanced (small)");
    
    searchCondition = new SearchCondition();
    searchCondition.setText("QWERTYUIOP");
    doSearch(searchCondition, "by text (small)");
    searchCondition = new SearchCondition();
        
    searchCondition.setSchemaPath(path);
    schemaElementId = element.getId();
    possId = element.getAttributeByCodeName("category").getPossibleAttributeValueByText("experiment").getId();
    searchCondition.addAttributeValue(possId);
    
    possId = element.getAttributeByCodeName("date").getPossibleAttributeValueByText("").getId();
    searchCondition.addAttributeValue(possId);
    
    possId = element.getAttributeByCodeName("author").getPossibleAttributeValueByText("").getId();
    searchCondition.addAttributeValue(possId, "measure");
    searchCondition.setDates(beforeSaveDate, null);
    doSearch(searchCondition, "by complex without text (small)");
    
    // Changes the condition that was just searched, so this run repeats every criterion above plus
    // the text.
    searchCondition.setText("QWERTYUIOP");
    doSearch(searchCondition, "by complex with text (small)");
    

    ses.close();
    
    
  }

}
