-- Stand-in for the maker's catalogue: the sample SQLite catalogue that CatalogueServer serves.
-- Schema and rows are written from what the app's queries read; the build turns this file
-- into target/catalogues.sqlite with the sqlite3 tool. Few rows, but every list gets two or
-- more items, and each case that the code treats apart gets one.
-- Type codes are FilterType's, shape codes FilterSubType's, statuses DeliveryStatus's.
-- Vehicle categories: tab 1 = catID 1..4, tab 2 = 7 and 10, tab 3 = 6, 8, 9 and 11, tab 4 = 5.

CREATE TABLE brands (id INTEGER PRIMARY KEY, name TEXT NOT NULL, isMaker INTEGER NOT NULL);
CREATE TABLE models (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE series (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE vehicles (id INTEGER PRIMARY KEY, name TEXT NOT NULL, catID INTEGER NOT NULL,
    brandID INTEGER NOT NULL, modelID INTEGER NOT NULL, seriesID INTEGER NOT NULL,
    power TEXT, engineCode TEXT, is_cabin INTEGER NOT NULL DEFAULT 0);
CREATE TABLE filtersTypes (id INTEGER PRIMARY KEY, typeCode TEXT NOT NULL);
CREATE TABLE filtersSubTypes (id INTEGER PRIMARY KEY, typeID INTEGER NOT NULL, subTypeCode TEXT, figure BLOB);
CREATE TABLE figures (id INTEGER PRIMARY KEY, image BLOB);
-- Dimensions are numbers, so that the dimension search compares them as numbers.
CREATE TABLE filters (id INTEGER PRIMARY KEY, ref TEXT NOT NULL, typeID INTEGER NOT NULL,
    subTypeID INTEGER NOT NULL, figure_id INTEGER NOT NULL, gencode TEXT, deliveryStatus TEXT,
    quantityPack TEXT, quantityPalette TEXT, weight TEXT, d1 NUMERIC, d2 NUMERIC, d3 NUMERIC,
    d4 NUMERIC, height NUMERIC, wrench TEXT, comments TEXT, image BLOB);
-- Dates are text; an empty one is '' (the screens hide it), never NULL.
CREATE TABLE linkVehicleToFilter (vehicleID INTEGER NOT NULL, filterID INTEGER NOT NULL,
    specs TEXT NOT NULL, dateFrom TEXT NOT NULL, dateUpTo TEXT NOT NULL);
CREATE TABLE linkVehicleToUnknownFilter (vehicleID INTEGER NOT NULL, unknownRef TEXT NOT NULL,
    specs TEXT NOT NULL, dateFrom TEXT NOT NULL, dateUpTo TEXT NOT NULL);
CREATE TABLE cross (id INTEGER PRIMARY KEY, brandID INTEGER NOT NULL, ref TEXT NOT NULL);
CREATE TABLE linkCrossToFilter (crossID INTEGER NOT NULL, filterID INTEGER NOT NULL);
CREATE TABLE news (id INTEGER PRIMARY KEY, ref TEXT NOT NULL, apps TEXT, type INTEGER NOT NULL, dateCreate TEXT);
CREATE VIEW fullVehiclesLink AS
    SELECT vehicles.id AS vehicleID, linkVehicleToFilter.filterID AS filterID, vehicles.name AS name,
        linkVehicleToFilter.specs AS specs, linkVehicleToFilter.dateFrom AS dateFrom,
        linkVehicleToFilter.dateUpTo AS dateUpTo, vehicles.brandID AS brandID,
        vehicles.modelID AS modelID, vehicles.seriesID AS seriesID
    FROM vehicles, linkVehicleToFilter WHERE linkVehicleToFilter.vehicleID = vehicles.id;

-- Vehicle brands are no filter makers; Quickparts sells cross references but makes none.
INSERT INTO brands VALUES (1, 'Alden', 0), (2, 'Brisk', 0), (3, 'Corvan', 0), (4, 'Drava', 0),
    (5, 'Norfil', 1), (6, 'Velta', 1), (7, 'Quickparts', 0);
INSERT INTO models VALUES (1, 'A3'), (2, 'A5'), (3, 'B7'), (4, 'C40'), (5, 'D18'), (6, 'A-Bike'), (7, 'B-Moto');
INSERT INTO series VALUES (1, 'A3 I'), (2, 'A3 II'), (3, 'A5 I'), (4, 'B7 I'), (5, 'C40 I'), (6, 'D18 I'),
    (7, 'A-Bike I'), (8, 'B-Moto I');
INSERT INTO vehicles VALUES
    (1, 'A3 1.6', 1, 1, 1, 1, '85 kW', 'AL16', 0),
    (2, 'A3 2.0 D', 3, 1, 1, 1, '100 kW', 'AL20D', 0),
    (3, 'A3 1.4', 2, 1, 1, 2, '92 kW', 'AL14T', 0),
    (4, 'A5 2.0', 1, 1, 2, 3, '140 kW', 'AL20T', 0),
    (5, 'B7 1.2', 4, 2, 3, 4, '60 kW', 'BR12', 0),
    (6, 'C40 7.7', 7, 3, 4, 5, '250 kW', 'CV77', 1),
    (7, 'C40 9.0', 10, 3, 4, 5, '300 kW', 'CV90', 1),
    (8, 'D18 12.0', 7, 4, 5, 6, '353 kW', 'DR120', 1),
    (9, 'B7 Trail', 6, 2, 3, 4, '66 kW', 'BR14', 0),
    (10, 'C40 Site', 11, 3, 4, 5, '220 kW', 'CV70', 1),
    (11, 'A-Bike 125', 5, 1, 6, 7, '11 kW', 'AB125', 0),
    (12, 'B-Moto 650', 5, 2, 7, 8, '50 kW', 'BM650', 0);

-- Petrol (E) has no filter, so the dimension search leaves it out.
INSERT INTO filtersTypes VALUES (1, 'H'), (2, 'A'), (3, 'G'), (4, 'R'), (5, 'E');
INSERT INTO figures VALUES (1, X'89504E470D0A1A0A0000000D49484452000000180000001808020000006F15AAAF0000001D4944415478DA6330A01260183568D4A05183460D1A3568D4A081370800F7C44410F94BC63C0000000049454E44AE426082'), (2, X'89504E470D0A1A0A0000000D49484452000000180000001808020000006F15AAAF0000001F4944415478DA63506870A00A62183568D4A05183460D1A3568D4A081370800C3DCF810876A8FDA0000000049454E44AE426082');
-- XX is no known shape: the dimension search leaves it out.
INSERT INTO filtersSubTypes VALUES (1, 1, 'SPIN_ON', X'89504E470D0A1A0A0000000D49484452000000180000001808020000006F15AAAF0000001D4944415478DA6330A01260183568D4A05183460D1A3568D4A081370800F7C44410F94BC63C0000000049454E44AE426082'), (2, 1, 'ELEMENT', X'89504E470D0A1A0A0000000D49484452000000180000001808020000006F15AAAF0000001F4944415478DA63506870A00A62183568D4A05183460D1A3568D4A081370800C3DCF810876A8FDA0000000049454E44AE426082'), (3, 1, 'XX', NULL),
    (4, 2, 'FLAT', X'89504E470D0A1A0A0000000D49484452000000180000001808020000006F15AAAF0000001F4944415478DA63506870A00A62183568D4A05183460D1A3568D4A081370800C3DCF810876A8FDA0000000049454E44AE426082'), (5, 2, 'ROUND', X'89504E470D0A1A0A0000000D49484452000000180000001808020000006F15AAAF0000001D4944415478DA6330A01260183568D4A05183460D1A3568D4A081370800F7C44410F94BC63C0000000049454E44AE426082'), (6, 3, 'IN_LINE', X'89504E470D0A1A0A0000000D49484452000000180000001808020000006F15AAAF0000001D4944415478DA6330A01260183568D4A05183460D1A3568D4A081370800F7C44410F94BC63C0000000049454E44AE426082'), (7, 4, 'FLAT', X'89504E470D0A1A0A0000000D49484452000000180000001808020000006F15AAAF0000001F4944415478DA63506870A00A62183568D4A05183460D1A3568D4A081370800C3DCF810876A8FDA0000000049454E44AE426082');
INSERT INTO filters VALUES
    (1, 'AB101', 1, 1, 1, '3760000000011', 'DISPO', '1', '240', '0.35 kg', 76, 20, 71, 62, 100, '74-76', 'With anti-drain valve', X'89504E470D0A1A0A0000000D49484452000000180000001808020000006F15AAAF0000001F4944415478DA637028D84015C4306AD0A841A3068D1A346AD0A841036F1000C993182E861FBC910000000049454E44AE426082'),
    (2, 'AB102', 1, 1, 1, '3760000000028', 'PREPA', '1', '240', '0.40 kg', 76.6, 20, 71, 62, 123, '74-76', '', NULL),
    (3, 'AB205', 2, 4, 2, '3760000000035', 'SUPPR', '1', '300', '0.25 kg', 250, 180, NULL, NULL, 50, '', 'Panel', X'89504E470D0A1A0A0000000D49484452000000180000001808020000006F15AAAF0000001F4944415478DA637028D84015C4306AD0A841A3068D1A346AD0A841036F1000C993182E861FBC910000000049454E44AE426082'),
    (4, 'AB310', 4, 7, 2, '3760000000042', 'JEXTE', '2', '500', '0.15 kg', 240, 200, NULL, NULL, 30, '', '', NULL),
    (5, 'CD120', 3, 6, 1, '3760000000059', 'SDEMA', '1', '400', '0.20 kg', 85, 8, NULL, NULL, 150, '', '', NULL),
    (6, 'CD121', 3, 6, 1, '3760000000066', 'VIRTU', '1', '400', '0.22 kg', 85, 10, NULL, NULL, 160, '', '', NULL);

INSERT INTO linkVehicleToFilter VALUES
    (1, 1, 'Engine AL16', '01/2010', '12/2014'),
    (1, 3, '', '', ''),
    (1, 4, 'With air conditioning', '03/2011', ''),
    (2, 1, 'Engine AL20D', '06/2011', ''),
    (2, 5, '', '06/2011', '12/2014'),
    (3, 1, '', '01/2014', ''),
    (4, 3, '', '', ''),
    (5, 3, '', '', ''),
    (6, 6, '', '', ''),
    (7, 6, '', '', ''),
    (8, 5, '', '', ''),
    (9, 3, '', '', ''),
    (10, 6, '', '', ''),
    (11, 4, '', '', ''),
    (12, 4, '', '', '');
-- Vehicle 1 has a lifetime row; vehicle 2 only a row of another kind, which is not one.
INSERT INTO linkVehicleToUnknownFilter VALUES
    (1, 'SANS', 'Fuel filter: lifetime, in the tank', '01/2010', ''),
    (2, 'OTHER', 'Not a lifetime row', '', ''),
    (3, 'SANS (Habitacle)', 'Cabin filter: none', '', '');

INSERT INTO cross VALUES (1, 5, 'N-1001'), (2, 6, 'V-550'), (3, 7, 'QP-77'), (4, 5, 'N-2050'), (5, 6, 'V-120');
-- AB102 and AB310 have no cross reference.
INSERT INTO linkCrossToFilter VALUES (1, 1), (2, 1), (3, 1), (4, 3), (5, 5), (5, 6);

-- ZZ999 is no filter, so the news list leaves it out.
INSERT INTO news VALUES (1, 'AB101', 'Alden A3 1.6', 1, '2016-03-01'), (2, 'CD121', 'Corvan C40', 3, '2016-02-15'),
    (3, 'ZZ999', 'Brisk B7', 2, '2016-01-10'), (4, 'AB205', 'Alden A5, Brisk B7', 4, '');
