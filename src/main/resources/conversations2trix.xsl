<!-- A Gmail conversation (a users.threads.get thread, JSON) to TriX, one graph per conversation. -->
<xsl:stylesheet version="3.0" expand-text="yes" exclude-result-prefixes="#all"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema"
    xmlns="http://www.w3.org/2004/03/trix/trix-1/">

    <xsl:param name="base-uri" as="xs:anyURI"/>
    <xsl:variable name="sioc" select="'http://rdfs.org/sioc/ns#'"/>
    <xsl:variable name="dct" select="'http://purl.org/dc/terms/'"/>

    <xsl:template match=".">
        <xsl:variable name="thread" select="parse-json(.)"/>
        <xsl:variable name="conversation" select="resolve-uri('conversations/' || encode-for-uri($thread?id), $base-uri)"/>
        <TriX>
            <graph>
                <uri>{$conversation}</uri>
                <xsl:for-each select="$thread?messages?*">
                    <xsl:variable name="message" select="resolve-uri('messages/' || encode-for-uri(?id), $base-uri)"/>
                    <xsl:variable name="headers" select="?payload?headers?*"/>
                    <triple><uri>{$message}</uri><uri>{$sioc}has_container</uri><uri>{$conversation}</uri></triple>
                    <xsl:for-each select="$headers[?name = 'From']?value"><triple><uri>{$message}</uri><uri>{$sioc}has_creator</uri><uri>mailto:{replace(., '^.*&lt;(.+)&gt;.*$', '$1')}</uri></triple></xsl:for-each>
                    <xsl:for-each select="$headers[?name = 'Subject']?value"><triple><uri>{$message}</uri><uri>{$dct}title</uri><plainLiteral>{.}</plainLiteral></triple></xsl:for-each>
                    <xsl:for-each select="?snippet"><triple><uri>{$message}</uri><uri>{$sioc}content</uri><plainLiteral>{.}</plainLiteral></triple></xsl:for-each>
                    <xsl:for-each select="?internalDate"><triple><uri>{$message}</uri><uri>{$dct}created</uri><typedLiteral datatype="http://www.w3.org/2001/XMLSchema#dateTime">{xs:dateTime('1970-01-01T00:00:00Z') + xs:integer(.) * xs:dayTimeDuration('PT0.001S')}</typedLiteral></triple></xsl:for-each>
                </xsl:for-each>
            </graph>
        </TriX>
    </xsl:template>

</xsl:stylesheet>
