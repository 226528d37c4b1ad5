<!-- A Slack message (an Events API event, JSON) to TriX, in the graph of its channel. -->
<xsl:stylesheet version="3.0" expand-text="yes" exclude-result-prefixes="#all"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
    xmlns="http://www.w3.org/2004/03/trix/trix-1/">

    <xsl:param name="base-uri" as="xs:anyURI"/>
    <xsl:variable name="sioc" select="'http://rdfs.org/sioc/ns#'"/>
    <xsl:variable name="dct" select="'http://purl.org/dc/terms/'"/>

    <xsl:template match=".">
        <xsl:variable name="event" select="parse-json(.)"/>
        <xsl:variable name="channel" select="resolve-uri('channels/' || encode-for-uri($event?channel), $base-uri)"/>
        <xsl:variable name="message" select="$channel || '/' || encode-for-uri($event?ts)"/>
        <TriX>
            <graph>
                <uri>{$channel}</uri>
                <triple><uri>{$message}</uri><uri>{$sioc}has_container</uri><uri>{$channel}</uri></triple>
                <xsl:for-each select="$event?user"><triple><uri>{$message}</uri><uri>{$sioc}has_creator</uri><uri>{resolve-uri('users/' || encode-for-uri(.), $base-uri)}</uri></triple></xsl:for-each>
                <xsl:for-each select="$event?text"><triple><uri>{$message}</uri><uri>{$sioc}content</uri><plainLiteral>{.}</plainLiteral></triple></xsl:for-each>
                <triple><uri>{$message}</uri><uri>{$dct}created</uri><typedLiteral datatype="http://www.w3.org/2001/XMLSchema#dateTime">{xs:dateTime('1970-01-01T00:00:00Z') + xs:decimal($event?ts) * xs:dayTimeDuration('PT1S')}</typedLiteral></triple>
            </graph>
        </TriX>
    </xsl:template>

</xsl:stylesheet>
