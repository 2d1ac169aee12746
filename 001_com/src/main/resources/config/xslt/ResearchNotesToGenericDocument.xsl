<?xml version="1.0" encoding="UTF-8"?>
<!-- Tools > Transform: research notes as a generic document, one section per note. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:rn="http://www.institute.example/ResearchNotes"
    xmlns:genericdoc="http://www.institute.example/GenericDocument"
    exclude-result-prefixes="rn">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:template match="/rn:researchNotes">
    <genericdoc:document>
      <genericdoc:title>Research notes<xsl:if test="@project"> of <xsl:value-of select="@project"/></xsl:if></genericdoc:title>
      <xsl:apply-templates select="rn:note"/>
    </genericdoc:document>
  </xsl:template>
  <xsl:template match="rn:note">
    <genericdoc:section>
      <genericdoc:title><xsl:value-of select="rn:title"/></genericdoc:title>
      <xsl:for-each select="rn:text">
        <genericdoc:paragraph><xsl:value-of select="."/></genericdoc:paragraph>
      </xsl:for-each>
    </genericdoc:section>
  </xsl:template>
</xsl:stylesheet>
