/*
 * Gives access to a schema and its XML and Java mappings, plus the generators and translators
 * built on them.
 */
package net.brirodor.core;

public interface CoreTypeDataModel {
	CoreTypeSchema getSchema();
	
	CoreTypeSchemaXmlMapping getXmlMapping();
	
	CoreTypeSchemaGenerator getSchemaGenerator();
	
	CoreTypeValueXmlHelper getXmlTranslator();

	CoreTypeSchemaJavaMapping getJavaMapping();

	CoreTypeValueJavaHelper getJavaTranslator();

	CoreTypeValueJavaHelper getNonValidatingJavaTranslator();
}
